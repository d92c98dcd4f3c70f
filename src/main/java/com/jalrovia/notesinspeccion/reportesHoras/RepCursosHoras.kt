/*
 * Shows, when the screen opens, a one-column HTML table listing the names of courses whose horario
 * value is 2, ordered by their orden column, built by NotesDbHelper.sqlTabla and loaded into a
 * WebView.
 */
package com.jalrovia.notesinspeccion.reportesHoras

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R

class RepCursosHoras : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_cursos_horas)
        tabla()
    }

    fun tabla(){
        val dbHandler = NotesDbHelper( this@RepCursosHoras,null)
        val nombres = arrayListOf<String>()
        val wvDatosCurso = findViewById<WebView>(R.id.wvCursosHoras)
        // This single header label matches the single selected column, the course name.
        nombres.add("CURSO")

        val sql = "SELECT  nombre from curso  WHERE horario= 2 order by orden "
        val tabla = dbHandler.sqlTabla(sql,"CURSOS ASISTENCIA DIARIA",nombres )
        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }
}
