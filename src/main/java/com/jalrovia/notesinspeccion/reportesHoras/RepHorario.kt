/*
 * Builds the full class timetable as an HTML table grouped by course and loads it into a WebView
 * when the screen opens. Every hour of the same course falls under one group, listed by day code
 * and then start time.
 */
package com.jalrovia.notesinspeccion.reportesHoras

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R

class RepHorario : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_horario)
        tabla()
    }

    private fun tabla(){
        val dbHandler = NotesDbHelper( this@RepHorario,null)
        val nombres = arrayListOf<String>()
        val wvDatosCurso = findViewById<WebView>(R.id.wvDatosHorarios)
        // There are two header labels, for the shortened day name and the combined
        // hour/course/subject text.
        nombres.add("DÍA")
        nombres.add(" HORA - MATERIA")
        // The day name is cut to its first six characters. The second column joins the hours, the
        // first five characters of the course name and the subject, for example hora_i '07:30:00'
        // and hora_f '08:15:00' give '07:30-08:15 - <course>-<subject>'. Ordering by course name
        // before day and time keeps each course's rows together for grouping.
        val sql = "SELECT  substr(dia.nombre,1,6),(substr(hora_i,1,5)||'-'||substr(hora_f,1,5)||' - '||substr(curso.nombre,1,5)||'-'||vista_materia.nombre) as nombres, _homa_codigo, curso.nombre as curso\n FROM horario_materia,\n      hora_clase,\n\t    vista_materia,\n      curso,      dia  \n  WHERE  horario_materia._hora_codigo\t= hora_clase._hora_codigo    AND\n       horario_materia._vima_codigo = vista_materia._vima_codigo  AND\n        dia._dia_codigo       = horario_materia._dia_codigo                  AND       \n        vista_materia.id_curso       = curso.id_curso              \n  ORDER BY  orden, curso.nombre , dia._dia_codigo,hora_i"
        // Groups are keyed on the full course name selected as "curso".
        val tabla = dbHandler.sqlTablaGrupo(sql,"HORARIOS",nombres,"curso" )
        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }
}
