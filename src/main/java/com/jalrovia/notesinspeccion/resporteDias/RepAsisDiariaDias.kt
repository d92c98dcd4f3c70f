/*
 * Shows, for one course and one date, each student with an absence record and its type, as an HTML
 * table in a WebView. The course spinner's listener refills the date spinner with that course's
 * dates. The date spinner's listener looks up the course code again and builds the table. onCreate
 * fills the course spinner before attaching the listeners, and the listeners read spinner state
 * rather than fields, so the current selections are the only state passed between steps.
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

class RepAsisDiariaDias : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_asis_diaria_dias)

        iniciarDatos()
        llenarFecha()
        recuperarTabla()

    }

    fun iniciarDatos() {
        val spinnerCurso = findViewById<Spinner>(R.id.spinCursoRepDias)

        val dbHandler = NotesDbHelper(this, null)

        val selCurso = dbHandler.comboFiltro("CURSO", "curso","nombre"," WHERE horario= 1"," orden")
        val aaCurso = ArrayAdapter(this,
            android.R.layout.simple_spinner_item, selCurso)
        aaCurso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //Setting the ArrayAdapter data on the Spinner
        spinnerCurso.adapter = aaCurso
    }

    fun fechaAsistencia(curso: String) {
        val spinnerFecha = findViewById<Spinner>(R.id.spinFechaRepCurso)

        val dbHandler = NotesDbHelper(this, null)

        // Dates come from atraso_falta for this course code, newest first, so the first entry is
        // the latest date recorded for the course.
        val selFecha = dbHandler.comboFiltro("FECHA", "atraso_falta","fecha","WHERE _id_curso="+curso," fecha  desc")
        val aaFecha = ArrayAdapter(this,
            android.R.layout.simple_spinner_item, selFecha)
        aaFecha.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //Setting the ArrayAdapter data on the Spinner
        spinnerFecha.adapter = aaFecha

    }

    fun llenarFecha (){
        val spinnerCurso = findViewById<Spinner>(R.id.spinCursoRepDias)

        val dbHandler = NotesDbHelper(this, null)



        if (spinnerCurso !=null){
            spinnerCurso.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedItem = parent.getItemAtPosition(position).toString()
                    // The name from the spinner is turned back into the course code that
                    // fechaAsistencia filters dates on.
                    val codCurso = dbHandler.buscarCursoNombre(selectedItem)
                    fechaAsistencia(codCurso.toString())


                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }


            }
        }

    }

    /**
     * Lists every absence of the course on the given date, one row per record, joining alumno for
     * the name and tipo_falta for the type, sorted by student name. fecha goes in as a quoted text
     * literal with each single quote doubled, while curso is inserted as a bare number.
     */
    fun tabla (curso: String, fecha: String){
        val dbHandler = NotesDbHelper(this, null)
        val nombres = ArrayList<String>()
        val wvDatosCurso= findViewById<WebView>(R.id.wvDatosDiariosDias)
        // The labels follow the order of the SELECT columns: student name, type name,
        // sincronizado.
        nombres.add("NOMBRE")
        nombres.add("TIPO")
        nombres.add("SINC")

        val sql = "select alumno.nombre,tipo_falta.nombre, sincronizado from   " +
                "atraso_falta," +
                "        alumno," +
                "        tipo_falta " +
                " where alumno._id_alumno = atraso_falta._id_alumno  " +
                "AND" +
                "        alumno.id_curso   = atraso_falta._id_curso  " +
                "AND" +
                "         tipo_falta._id  = atraso_falta._id_tipo_falta  " +
                "AND" +
                "        atraso_falta.fecha = '" +fecha.replace("'", "''")+
                "'   " +
                "AND" +
                "       _id_curso         = "+curso+" "+
                "ORDER BY alumno.nombre "
        // sqlTabla receives the query, a title and the labels, and its string result is loaded as
        // the page below.
        val tabla = dbHandler.sqlTabla(sql,"REPORTE POR CURSO",nombres)



        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }

    fun recuperarTabla() {
        val spinnerFecha = findViewById<Spinner>(R.id.spinFechaRepCurso)
        val dbHandler = NotesDbHelper(this, null)


        if (spinnerFecha !=null){
            spinnerFecha.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedItem = parent.getItemAtPosition(position).toString()
                    val spinnerCurso = findViewById<Spinner>(R.id.spinCursoRepDias)
                    // The course code comes from the course spinner's current item, because the
                    // date spinner holds only date strings.
                    val codCurso = dbHandler.buscarCursoNombre(spinnerCurso.selectedItem.toString())
                    tabla(codCurso.toString(),selectedItem)


                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }


            }
        }
    }



}
