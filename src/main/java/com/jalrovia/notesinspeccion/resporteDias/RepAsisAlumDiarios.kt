/*
 * Shows one student's attendance history in a WebView, chosen through two cascading spinners.
 * onCreate fills the course spinner, then attaches a listener that refills the student spinner
 * whenever a course is picked, then attaches a listener on the student spinner that builds the
 * report. A Spinner also reports its first item once it is laid out, so the screen can show a
 * table without any tap. Each method opens its own NotesDbHelper, and the spinners' current
 * selections are the only state passed between steps.
 */
package com.jalrovia.notesinspeccion.resporteDias

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R

class RepAsisAlumDiarios : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_asis_alum_diarios)

        iniciarDatos()
        clickCurso()
        recuperarTabla()
    }

    fun iniciarDatos() {
        val spinnerCurso = findViewById<Spinner>(R.id.spinCursoAlumnoDias)

        val dbHandler = NotesDbHelper(this, null)

        // Only courses with horario = 1 are offered, sorted by orden. The items are course names,
        // which later code turns back into a code with buscarCursoNombre.
        val selCurso = dbHandler.comboFiltro("CURSO", "curso","nombre","WHERE horario= 1"," orden")
        val aaCurso = ArrayAdapter(this,
            android.R.layout.simple_spinner_item, selCurso)
        aaCurso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //Setting the ArrayAdapter data on the Spinner
        spinnerCurso.adapter = aaCurso
    }

    fun recuperarAlumnos(curso: String) {
        val spinnerAlumno = findViewById<Spinner>(R.id.spinAlAlumnoDias)

        val dbHandler = NotesDbHelper(this, null)

        // curso is the code returned by buscarCursoNombre and is appended as a bare number, so
        // students are filtered by course code and listed by name.
        val selAlumno = dbHandler.comboFiltro("ALUMNO", "alumno","nombre","WHERE id_curso="+curso," nombre")

        val aaAlumno = ArrayAdapter(this,
            android.R.layout.simple_spinner_item, selAlumno)
        aaAlumno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //Setting the ArrayAdapter data on the Spinner
        spinnerAlumno.adapter = aaAlumno

    }


    fun clickCurso (){
        val spinnerCurso = findViewById<Spinner>(R.id.spinCursoAlumnoDias)

        val dbHandler = NotesDbHelper(this, null)



        // The null check only guards a layout without this id; the adapter has already been set by
        // iniciarDatos when the listener is attached.
        if (spinnerCurso !=null){
            spinnerCurso.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedItem = parent.getItemAtPosition(position).toString()
                    // The spinner holds course names, so the name is looked up again to get the
                    // code that the student query filters on.
                    val codCurso = dbHandler.buscarCursoNombre(selectedItem)
                    recuperarAlumnos(codCurso.toString())


                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }


            }
        }

    }

    /**
     * Builds the report for one student in one course. It joins absences with the student row, and
     * with tipo_falta for the type name, newest date first. The three header labels line up in
     * order with the three selected columns: fecha, type name and sincronizado.
     */
    fun tabla (curso: String, alumno: String){
        val dbHandler = NotesDbHelper(this, null)
        val nombres = ArrayList<String>()
        val wvDatosCurso= findViewById<WebView>(R.id.wvDatosAlumDias)
        nombres.add("FECHA")
        nombres.add("TIPO")
        nombres.add("SINC")

        // Quotes in the name are doubled so the SQL literal stays intact
        val sql = "select fecha,tipo_falta.nombre, sincronizado from   " +
                "atraso_falta," +
                "        alumno," +
                "        tipo_falta " +
                " where alumno._id_alumno = atraso_falta._id_alumno  " +
                "AND" +
                "        alumno.id_curso   = atraso_falta._id_curso  " +
                "AND" +
                "         tipo_falta._id  = atraso_falta._id_tipo_falta  " +
                "AND" +
                "        alumno.nombre = '" +alumno.replace("'", "''")+
                "'   " +
                "AND" +
                "       atraso_falta._id_curso         = "+curso+" " +
                "ORDER BY fecha  desc"
        val tabla = dbHandler.sqlTabla(sql,"REPORTE ASISTENCIA POR ALUMNO",nombres)



        // A null base URL and an inline HTML string are passed, so the page comes from the string
        // alone, and each call replaces the previous table.
        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }

    fun recuperarTabla() {
        val spinnerAlumno = findViewById<Spinner>(R.id.spinAlAlumnoDias)
        val dbHandler = NotesDbHelper(this, null)


        if (spinnerAlumno !=null){
            spinnerAlumno.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedItem = parent.getItemAtPosition(position).toString()
                    val spinnerCurso = findViewById<Spinner>(R.id.spinCursoAlumnoDias)
                    // The course code is read from the course spinner's current item at the moment
                    // of the student pick, because the student spinner holds only names.
                    val codCurso = dbHandler.buscarCursoNombre(spinnerCurso.selectedItem.toString())
                    tabla(codCurso.toString(),selectedItem)


                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }


            }
        }
    }
    }
