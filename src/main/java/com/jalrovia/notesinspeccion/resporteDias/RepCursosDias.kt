/*
 * Lists in a WebView the names of all courses with horario = 1, in orden order, which is the same
 * filter the course spinners of the other daily reports use. It runs once in onCreate and takes no
 * input.
 */
package com.jalrovia.notesinspeccion.resporteDias

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R

class RepCursosDias : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_cursos_dias)

        tabla()

    }

    fun tabla (){
        val dbHandler = NotesDbHelper(this, null)
        val nombres = ArrayList<String>()
        val wvDatosCurso= findViewById<WebView>(R.id.wvDatoscursos)
        nombres.add("CURSO")

        // One column is selected, which matches the single CURSO label passed to sqlTabla.
        val sql = "SELECT  nombre from curso  WHERE horario= 1 order by orden "
        val tabla = dbHandler.sqlTabla(sql,"CURSOS ASISTENCIA DIARIA",nombres)

        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }
}
