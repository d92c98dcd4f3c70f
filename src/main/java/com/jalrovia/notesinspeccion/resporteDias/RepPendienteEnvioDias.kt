/*
 * Lists, across all courses, the absence records whose sincronizado value is '1' or '2', in a
 * WebView built once in onCreate. The query and the sqlTablaGrupo rendering follow the per-date
 * report, with this filter in place of the date.
 */
package com.jalrovia.notesinspeccion.resporteDias

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R

class RepPendienteEnvioDias : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_pendiente_envio_dias)


        tabla()
    }
    fun tabla (){
        val dbHandler = NotesDbHelper(this, null)
        val nombres = ArrayList<String>()
        val wvDatosCurso= findViewById<WebView>(R.id.wvRepPendEncioDias)
        nombres.add("NOMBRE")
        nombres.add("TIPO")
        nombres.add("SINC")

        // orden is also selected here. Sorting by orden and then by student name keeps each
        // course's rows together, as long as orden differs between courses. The values '1' and '2'
        // are compared as quoted text.
        val sql = "select alumno.nombre as nombreAl,tipo_falta.nombre, sincronizado, orden, curso.nombre as nomcurso from   " +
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
                "       sincronizado IN ('1','2') " +
                " order by orden, alumno.nombre "

        // The three labels cover the name, type and sincronizado columns, and the nomcurso alias
        // is passed separately as the last argument.
        val tabla = dbHandler.sqlTablaGrupo(sql,"REPORTE PENDIENTES DE ENVIO",nombres,"nomcurso")

        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }
}
