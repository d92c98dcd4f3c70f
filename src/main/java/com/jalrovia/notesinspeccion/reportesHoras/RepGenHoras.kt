/*
 * Lists every distinct absence date in a spinner, newest first, and shows all absences recorded on
 * the selected date as a grouped HTML table in a WebView. fechaFaltasH fills the spinner once in
 * onCreate. clickFecha then attaches a listener, so each selection, including the one the spinner
 * reports after its adapter is set, calls tabla with the displayed date text.
 */
package com.jalrovia.notesinspeccion.reportesHoras

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.horas.RegistroCombo

class RepGenHoras : AppCompatActivity() {
    /**
     * arrayFechas starts on these two empty lists and is replaced by the query result in
     * fechaFaltasH.
     */
    var codigoGen =  arrayListOf<String>()
    var nombreGen =  arrayListOf<String>()
    var arrayFechas = RegistroCombo(codigoGen, nombreGen)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_gen_horas)
        fechaFaltasH()
        clickFecha()
    }

    private fun fechaFaltasH(){
        val spinnerFecha = findViewById<Spinner>(R.id.spinFechaH)
        // The date text stores day in characters 1-2, month in 4-5 and year in 7-10. It is rebuilt
        // as year-month-day so date() sorts chronologically, newest first, where plain text order
        // would sort by day. Both selected columns hold the same date, so each entry's code and
        // label are identical.
        val sqlFecha = " SELECT distinct fecha_asistencia as fecha,                  fecha_asistencia as fecha1  from asistencia_hora_det  ORDER BY date(substr(fecha_asistencia,7,4)||\"-\"||substr(fecha_asistencia,4,2)||\"-\"||substr(fecha_asistencia,1,2)) desc"
        val dbHandler = NotesDbHelper( this@RepGenHoras,null)
        arrayFechas = dbHandler.comboSqlObj(" FECHA ",sqlFecha)
        val datosHorario = arrayFechas.nombre
        val aaHorario = ArrayAdapter( this@RepGenHoras, android.R.layout.simple_spinner_item,datosHorario)
        aaHorario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The spinner shows the date strings themselves.
        spinnerFecha.adapter = aaHorario
    }

    private fun clickFecha(){
        val spinnerFecha = findViewById<Spinner>(R.id.spinFechaH)
        if (spinnerFecha != null) {
            spinnerFecha.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The displayed text is used directly because it equals the code at this
                    // position.
                    val fechaSelect = parent.getItemAtPosition(position).toString()
                    // Each selection rebuilds the whole table for that date.
                    tabla(fechaSelect)
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    /**
     * The date is quoted into the query, so it matches asistencia_hora_det rows whose stored text
     * is exactly the spinner's label.
     */
    private fun tabla(fecha:String){
        val dbHandler = NotesDbHelper( this@RepGenHoras,null)
        val nombres = arrayListOf<String>()
        val wvDatosCurso = findViewById<WebView>(R.id.wvRepPorHoras)
        // There are three header labels, for student name, absence type and the SI/NO sync column.
        nombres.add("NOMBRE DEL ALUMNO")
        nombres.add("TIPO")
        nombres.add("SNC")
        // sincronizado 1 or 2 is shown as 'NO' (not yet sent), which matches RepPendienteEnvioH
        // treating 1 and 2 as pending. Groups are labelled course, subject and hour range, sorted by
        // that label and then by start time.
        val sql = " SELECT distinct  alumno.nombre as nomAlumno,         tipo_falta.nombre as tipoFalta,         (CASE WHEN sincronizado IN (1,2) THEN \n            'NO' \n         ELSE \n            'SI' \n         END) as 'sinc' ,               curso.nombre||' ' ||vista_materia.nombre||' '||substr(hora_i,1,5)||' - '||substr(hora_f,1,5) as nombre, vista_materia.nombre as materia, fecha_asistencia  FROM horario_materia,\n      hora_clase,\n\t    vista_materia,\n      asistencia_hora_det,       curso, \n       alumno, \n       tipo_falta WHERE  horario_materia._hora_codigo\t= hora_clase._hora_codigo    AND\n       horario_materia._vima_codigo = vista_materia._vima_codigo   AND\n        vista_materia.id_curso       = curso.id_curso               AND\n        asistencia_hora_det._homa_codigo = horario_materia._homa_codigo AND        asistencia_hora_det._alum_codigo   = alumno._id_alumno          AND        asistencia_hora_det._tiah_codigo   = tipo_falta._id             AND           fecha_asistencia= '"+fecha+"' ORDER BY  nombre, substr(fecha_asistencia,4,2) desc, substr(fecha_asistencia,1,2), substr(hora_i,1,5) "
        // The title appends the selected date, and rows are grouped on the course/subject/hour
        // label.
        val tabla = dbHandler.sqlTablaGrupo(sql,"REPORTE POR FECHAS "+fecha,nombres,"nombre" )
        wvDatosCurso.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }
}
