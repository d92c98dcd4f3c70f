/*
 * Shows every absence recorded on one date across all courses, in a WebView built by
 * sqlTablaGrupo. The date spinner is filled from all of atraso_falta, newest first. Its listener
 * passes the chosen date to tabla, which builds the query and loads the HTML. No course code is
 * looked up, so the date string is the only input.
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

class RepFechaGeneralDias : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_fecha_general_dias)

        fechaAsistencia()
        recuperarDatos()
    }

    fun fechaAsistencia() {
        val spinnerFecha = findViewById<Spinner>(R.id.spinFechadias)

        val dbHandler = NotesDbHelper(this, null)

        // Unlike the per-course reports, the filter argument holds no WHERE clause, so nothing
        // here limits the dates to one course.
        val selfecha = dbHandler.comboFiltro("FECHA", "atraso_falta","fecha"," ","  fecha desc")
        val aaFecha = ArrayAdapter(this,
            android.R.layout.simple_spinner_item, selfecha)
        aaFecha.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //Setting the ArrayAdapter data on the Spinner
        spinnerFecha.adapter = aaFecha

    }

    /**
     * Joins absences with alumno, curso and tipo_falta for the chosen date, sorted by the course's
     * orden and then by student name. Single quotes in the date are doubled to keep the SQL
     * literal intact.
     */
    fun tabla (fecha: String){
        val dbHandler = NotesDbHelper(this, null)
        val nombres = ArrayList<String>()
        val wvDatosCurso= findViewById<WebView>(R.id.wvDatosFechaDias)
        nombres.add("NOMBRE")
        nombres.add("TIPO")
        nombres.add("SINC")

        // Student and course names are aliased nombreAl and nomcurso because both tables have a
        // nombre column. nomcurso is also named in the sqlTablaGrupo call, so renaming the alias
        // needs the same change there.
        val sql = "select alumno.nombre as nombreAl,tipo_falta.nombre, sincronizado, curso.nombre as nomcurso from   " +
                "atraso_falta," +
                "        alumno," +
                "        curso," +
                "        tipo_falta " +
                " where alumno._id_alumno = atraso_falta._id_alumno  " +
                "AND" +
                "          alumno.id_curso   = atraso_falta._id_curso  " +
                "AND" +
                "           curso.id_curso    = atraso_falta._id_curso  " +
                "AND " +
                "          tipo_falta._id  = atraso_falta._id_tipo_falta  " +
                "AND" +
                "        atraso_falta.fecha = '" +fecha.replace("'", "''")+
                "'    order by orden, alumno.nombre "

        // Four columns are selected but only three labels are given, because nomcurso is passed
        // separately as the last argument.
        val tabla = dbHandler.sqlTablaGrupo(sql,"REPORTE TOTAL POR FECHAS",nombres,"nomcurso")

        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }

    fun recuperarDatos() {
        val spinnerFecha = findViewById<Spinner>(R.id.spinFechadias)


        if (spinnerFecha !=null){
            spinnerFecha.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The item text is the stored date itself, so it goes straight into the query
                    // with no lookup.
                    val selectedItem = parent.getItemAtPosition(position).toString()

                    tabla(selectedItem)


                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }


            }
        }

    }
}
