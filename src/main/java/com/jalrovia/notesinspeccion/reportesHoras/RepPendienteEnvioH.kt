/*
 * Shows, when the screen opens, every absence record still marked as unsent, grouped by class hour
 * in an HTML table loaded into a WebView. There is no date filter, so every pending record is
 * listed whatever its date.
 */
package com.jalrovia.notesinspeccion.reportesHoras

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R

class RepPendienteEnvioH : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_pendiente_envio_h)
        tabla()
    }

    private fun tabla(){
        val dbHandler = NotesDbHelper( this@RepPendienteEnvioH,null)
        val nombres = arrayListOf<String>()
        val wvDatosCurso = findViewById<WebView>(R.id.wvDatosHoras)
        // There are two header labels, for student name and absence type.
        nombres.add("NOMBRE DEL ALUMNO")
        nombres.add("TIPO")
        // sincronizado 1 (new) and 2 (modified) mark absences not yet sent, the rows that
        // SincronizarHoras sends. Rows are grouped under a "course subject
        // start - end" label, so one class hour gathers every student recorded for it.
        val sql = " SELECT distinct  alumno.nombre as nomAlumno,         tipo_falta.nombre as tipoFalta,         curso.nombre||' ' ||vista_materia.nombre||' '||substr(hora_i,1,5)||' - '||substr(hora_f,1,5) as nombre, vista_materia.nombre as materia, fecha_asistencia  FROM horario_materia,\n      hora_clase,\n\t    vista_materia,\n      asistencia_hora_det,       curso, \n       alumno, \n       tipo_falta WHERE  horario_materia._hora_codigo\t= hora_clase._hora_codigo    AND\n       horario_materia._vima_codigo = vista_materia._vima_codigo   AND\n        vista_materia.id_curso       = curso.id_curso               AND\n        asistencia_hora_det._homa_codigo = horario_materia._homa_codigo AND        asistencia_hora_det._alum_codigo   = alumno._id_alumno          AND        asistencia_hora_det._tiah_codigo   = tipo_falta._id             AND           sincronizado                       IN (1,2)  ORDER BY  nombre"
        // The grouping column "nombre" is the course/subject/hour label. Because the query is
        // ordered only by that label, records from different dates for the same hour appear within
        // one group.
        val tabla = dbHandler.sqlTablaGrupo(sql,"PENDIENTES DE ENVIO",nombres,"nombre" )
        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }
}
