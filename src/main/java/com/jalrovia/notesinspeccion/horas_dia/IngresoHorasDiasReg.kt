/*
 * Lets a user mark one student's attendance for each class hour of a chosen day, using the
 * quimestre, parcial, course, date and student stored in the shared GlobalVariable.datosConsulta.
 * onCreate shows the student name, then rec_estado reads the stored record to fill the status
 * label and the matching switch, iniciarChecks wires the three switches, and mostrarHorario draws
 * the day's timetable into a WebView. Each switch change calls grabarTransaccionHoras, which
 * inserts or updates one row per scheduled hour through NotesDbHelper and then redraws the
 * timetable.
 */
package com.jalrovia.notesinspeccion.horas_dia

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.jalrovia.notesinspeccion.GlobalVariable
import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.Utilitario
import com.jalrovia.notesinspeccion.horas.RegAsistencia
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList

/**
 * Holds no fields: each method re-reads datosConsulta and opens its own NotesDbHelper, so it works
 * from the selection as it stands at call time.
 */
class IngresoHorasDiasReg : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ingreso_horas_dias_reg)

        val alumnoSeleccionado = findViewById<TextView>(R.id.textViewAlumno)
        // A null nombreAlumno shows as the text "null", because toString on a nullable value
        // returns that string.
        alumnoSeleccionado.setText(GlobalVariable.datosConsulta.nombreAlumno.toString())

        // rec_estado restores the saved state before the listeners are attached.
        rec_estado()

        iniciarChecks()

        mostrarHorario()


    }

    public fun rec_estado():String{
        var util: Utilitario = Utilitario()
        val txtEstado = findViewById<TextView>(R.id.textViewEstado)
        // Each placeholder label stops the method early with a message, leaving all switches off;
        // the course check here compares against "0".
        if (GlobalVariable.datosConsulta.quimestre == "SELECCIONE QUIMESTRE") {
            util.MiToast(this, "Debe seleccionar un QUIMESTRE")
            txtEstado.setText("Debe seleccionar un QUIMESTRE")
            return ""
        }
        if (GlobalVariable.datosConsulta.parcial == "SELECCIONE PARCIAL") {
            val customPositionToast = Toast.makeText(applicationContext, "Debe seleccionar un PARCIAL", Toast.LENGTH_SHORT)
            customPositionToast.setGravity(Gravity.TOP, 0, 50)
            customPositionToast.show()
            txtEstado.setText("Debe seleccionar un PARCIAL")
            return ""
        }
        if (GlobalVariable.datosConsulta.curso == "0") {
            val customPositionToast = Toast.makeText(applicationContext, "Debe seleccionar un HORARIO", Toast.LENGTH_SHORT)
            customPositionToast.setGravity(Gravity.TOP, 0, 50)
            customPositionToast.show()
            txtEstado.setText("Debe seleccionar un HORARIO")
            return ""
        }

        // Maps the selected labels to numeric codes; any other label gives "0", as in the other
        // two methods.
        val quimSelect: String
        if (GlobalVariable.datosConsulta.quimestre == "PRIMER QUIMESTRE"){
            quimSelect = "1"
        }else if (GlobalVariable.datosConsulta.quimestre== "SEGUNDO QUIMESTRE"){
            quimSelect = "2"
        }else{
            quimSelect = "0"
        }


        val parcialSelect: String
        when(GlobalVariable.datosConsulta.parcial){
            "PRIMER PARCIAL" -> parcialSelect = "1"
            "SEGUNDO PARCIAL" -> parcialSelect = "2"
            "TERCER PARCIAL" -> parcialSelect = "3"
            else -> {parcialSelect = "0"}
        }


        val dbHandler = NotesDbHelper(this, null)
        val codCursoSel = GlobalVariable.datosConsulta.curso.toString()
        val fechaReg = GlobalVariable.datosConsulta.fecha.toString()

        // The day name sits between index 12 and the last character, so a value such as
        // "2024-03-04 (LUNES)" gives "LUNES" and dia 1; a value shorter than 13 characters makes
        // substring throw.
        val nomDia = fechaReg.substring(12,fechaReg.length-1)
        val dia = when(nomDia){
            "LUNES" -> 1
            "MARTES" -> 2
            "MIERCOLES" -> 3
            "JUEVES" -> 4
            "VIERNES" -> 5
            "SABADO" -> 6
            "DOMINGO" -> 7
            else -> {
                0
            }

        }

        // recuperaHorarioDia returns the hour codes for that day and course; the loop keeps only
        // the last one, and horaReg stays 0 when the list is empty.
        val horario = dbHandler.recuperaHorarioDia(dia.toString(),codCursoSel)
        var horaReg = 0
        for (i in horario){
            horaReg = i.toInt()

        }

        var fechAct = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = LocalDateTime.now()

            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            val formatted = current.format(formatter)
            formatted
        } else {
            fechaReg.toString()
        }

        val quimReg = quimSelect.toInt()
        val paciReg = parcialSelect.toInt()
        val fechReg = fechaReg
        // The course used for the lookup comes from that hour code rather than from codCursoSel.
        val curso = dbHandler.buscarCursoVistaMateria(horaReg.toString())
        val alumReg = dbHandler.buscarAlumnoNombre(GlobalVariable.datosConsulta.nombreAlumno.toString(), curso.toString()).toString()

        // This record passes the full fecha string in both date positions and tipo "1".
        var enviarReg = RegAsistencia("0", alumReg.toString(), horaReg.toString(), "1", curso.toString(),
            fechReg.toString(), fechReg.toString(), quimReg.toString(), paciReg.toString(), "1")

        val registro = dbHandler.buscarAsistenciaHora(enviarReg)

        var estado: String = ""
        // sincronizado codes map to labels 1 NUEVO, 2 MODIFICADO, 3 SINCRONIZADO; any other value
        // leaves the label empty.
        when(registro.sincronizado){
            "1" -> estado = "NUEVO"
            "2" -> estado = "MODIFICADO"
            "3" -> estado = "SINCRONIZADO"
        }

        txtEstado.setText(estado)

        // Stored tipo 1 turns on the lateness switch, 2 the unjustified absence and 3 the
        // justified one, the same codes the listeners write; any other tipo, including 4, leaves
        // every switch off.
        val swFaltaInjus = findViewById<Switch>(R.id.switchFaltaInjus)
        val swFaltaJus = findViewById<Switch>(R.id.switchFaltaJustificada)
        val swFaltaAtraso = findViewById<Switch>(R.id.switchAtraso)




        // The listeners are attached after this, so restoring a switch writes nothing back.
        when(registro.tipo){
            "1" -> swFaltaAtraso.isChecked = true
            "2" -> swFaltaInjus.isChecked = true
            "3" -> swFaltaJus.isChecked = true

        }


        // Every path returns an empty string; callers use it only for its side effects.
        return ""
    }

    public fun iniciarChecks(){

        val swFaltaInjus = findViewById<Switch>(R.id.switchFaltaInjus)
        val swFaltaJus = findViewById<Switch>(R.id.switchFaltaJustificada)
        val swFaltaAtraso = findViewById<Switch>(R.id.switchAtraso)

        // The switches act as a group where at most one is on. If the user turns on this switch
        // while lateness is on, clearing lateness fires its listener, which sees this switch still
        // on and writes nothing; only then is "2" written here.
        swFaltaInjus?.setOnCheckedChangeListener { _, _ ->
            if (swFaltaInjus.isChecked){
                if (swFaltaAtraso.isChecked){
                    swFaltaAtraso.isChecked=false
                }
                if (swFaltaJus.isChecked){
                    swFaltaJus.isChecked=false
                }
                grabarTransaccionHoras("2")
            }else {
                // Code "4" is written only when the user turns off the last switch that was on, so
                // clearing a switch from another listener never records "4".
                if (!swFaltaAtraso.isChecked && !swFaltaJus.isChecked && !swFaltaInjus.isChecked){
                    grabarTransaccionHoras("4")
                }
            }
        }

        swFaltaJus?.setOnCheckedChangeListener { _, _ ->
            if (swFaltaJus.isChecked){
                if (swFaltaAtraso.isChecked){
                    swFaltaAtraso.isChecked=false
                }
                if (swFaltaInjus.isChecked){
                    swFaltaInjus.isChecked=false
                }
                grabarTransaccionHoras("3")
            }else {
                if (!swFaltaAtraso.isChecked && !swFaltaJus.isChecked && !swFaltaInjus.isChecked){
                    grabarTransaccionHoras("4")
                }
            }
        }

        // Both other switches are cleared without a check; clearing one that is already off fires
        // no listener, since a CompoundButton reports only real changes.
        swFaltaAtraso?.setOnCheckedChangeListener { _, _ ->
            if (swFaltaAtraso.isChecked){
                swFaltaInjus.isChecked=false
                swFaltaJus.isChecked=false
                grabarTransaccionHoras("1")
            }else {
                if (!swFaltaAtraso.isChecked && !swFaltaJus.isChecked && !swFaltaInjus.isChecked){
                    grabarTransaccionHoras("4")
                }
            }
        }

    }

    /**
     * Writes tipoFalta for every class hour of the selected day for the selected student, then
     * refreshes the timetable; the return value is always an empty string.
     */
    private fun grabarTransaccionHoras(tipoFalta: String):String{

        if (GlobalVariable.datosConsulta.quimestre == "SELECCIONE QUIMESTRE"){
            Toast.makeText(applicationContext,"Debe seleccionar un QUIMESTRE", Toast.LENGTH_SHORT).show()
            return ""
        }
        if (GlobalVariable.datosConsulta.parcial == "SELECCIONE PARCIAL"){
            Toast.makeText(applicationContext,"Debe seleccionar un PARCIAL", Toast.LENGTH_SHORT).show()
            return ""
        }
        // The course check here compares against "SELECCIONE CURSO", not against "0" as rec_estado
        // does.
        if (GlobalVariable.datosConsulta.curso == "SELECCIONE CURSO"){
            Toast.makeText(applicationContext,"Debe seleccionar un CURSO", Toast.LENGTH_SHORT).show()
            return ""
        }

        val quimSelect: String
        if (GlobalVariable.datosConsulta.quimestre == "PRIMER QUIMESTRE"){
            quimSelect = "1"
        }else if (GlobalVariable.datosConsulta.quimestre== "SEGUNDO QUIMESTRE"){
            quimSelect = "2"
        }else{
            quimSelect = "0"
        }

        val parcialSelect: String
        when(GlobalVariable.datosConsulta.parcial){
            "PRIMER PARCIAL" -> parcialSelect = "1"
            "SEGUNDO PARCIAL" -> parcialSelect = "2"
            "TERCER PARCIAL" -> parcialSelect = "3"
            else -> {parcialSelect = "0"}
        }

        val dbHandler = NotesDbHelper(this, null)
        val codCursoSel = GlobalVariable.datosConsulta.curso.toString()
        val nombreAlumno = GlobalVariable.datosConsulta.nombreAlumno.toString()

        //IMFORMACION D EFECHA
        val fechaReg = GlobalVariable.datosConsulta.fecha.toString()
        // Same day-name slice as in rec_estado, with the same length rule.
        val nomDia = fechaReg.substring(12,fechaReg.length-1)
        val dia = when(nomDia){
            "LUNES" -> 1
            "MARTES" -> 2
            "MIERCOLES" -> 3
            "JUEVES" -> 4
            "VIERNES" -> 5
            "SABADO" -> 6
            "DOMINGO" -> 7
            else -> {
                0
            }

        }


        //SACARS FECHA ACTUAL Y FECHA DE REGISTRO
        var fechAct = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below API 26 java.time is unavailable, so the recorded timestamp falls back to the
            // selected fecha string.
            val current = LocalDateTime.now()
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            val formatted = current.format(formatter)
            formatted
        } else {
            fechaReg.toString()
        }

        val quimReg = quimSelect.toInt()
        val paciReg = parcialSelect.toInt()
        // Keeps only the first 10 characters, the date part, so "2024-03-04 (LUNES)" becomes
        // "2024-03-04".
        val fechReg = fechaReg.substring(0,10)
        // toInt throws NumberFormatException if the course value is not numeric.
        val cursoReg = codCursoSel.toInt()
        val curso = cursoReg.toString()
        val alumReg = dbHandler.buscarAlumnoNombre(nombreAlumno, curso.toString()).toString()

        val horario = dbHandler.recuperaHorarioDia(dia.toString(), curso)

        // One record per scheduled hour; a day with no hours writes nothing, but the timetable is
        // still redrawn.
        for (i in horario){

            var enviarReg = RegAsistencia("0", alumReg.toString(), i.toString(), tipoFalta, curso.toString(),
                fechReg.toString(), fechAct.toString(), quimReg.toString(), paciReg.toString(), "1")

            val registro = dbHandler.buscarAsistenciaHora(enviarReg)

            // A codigo of "0" from the lookup means no row exists for that hour, so a new one is
            // added; otherwise the existing row gets the new tipoFalta with "1" as the third
            // argument.
            if (registro.codigo.toString()=="0"){
                dbHandler.addHoraAsist(enviarReg)
            }else {
                dbHandler.actEstadoAtrasoFaltaHora(registro.codigo.toString(), tipoFalta, "1")
            }

        }

        // Redraws the table so the TIPO column reflects the rows just written.
        mostrarHorario()


        return ""
    }

    /**
     * Renders the day's timetable for the selected course with the student's recorded attendance
     * type per hour, as an HTML table built by NotesDbHelper.sqlTabla.
     */
    private fun mostrarHorario(){
        val dbHandler = NotesDbHelper(this, null)
        val curso = GlobalVariable.datosConsulta.curso
        val alumno = dbHandler.buscarAlumnoNombre(GlobalVariable.datosConsulta.nombreAlumno.toString(), curso.toString())
        var fecha = GlobalVariable.datosConsulta.fecha
        var nomDia = ""

        var dia = 0
        // If fecha is null, dia stays 0, the day name stays empty and fecha is written into the
        // query as the text null.
        if (fecha != null) {
            nomDia = fecha.substring(12,fecha.length-1)
            fecha = fecha.substring(0,10)
            dia = when(nomDia){
                "LUNES" -> 1
                "MARTES" -> 2
                "MIERCOLES" -> 3
                "JUEVES" -> 4
                "VIERNES" -> 5
                "SABADO" -> 6
                "DOMINGO" -> 7
                else -> {
                    0
                }
            }
        }

        val quimSelect: String
        if (GlobalVariable.datosConsulta.quimestre == "PRIMER QUIMESTRE"){
            quimSelect = "1"
        }else if (GlobalVariable.datosConsulta.quimestre== "SEGUNDO QUIMESTRE"){
            quimSelect = "2"
        }else{
            quimSelect = "0"
        }

        val parcialSelect: String
        when(GlobalVariable.datosConsulta.parcial){
            "PRIMER PARCIAL" -> parcialSelect = "1"
            "SEGUNDO PARCIAL" -> parcialSelect = "2"
            "TERCER PARCIAL" -> parcialSelect = "3"
            else -> {parcialSelect = "0"}
        }


        val wvDatosAlumno = findViewById<WebView>(R.id.wbHorarioMaterias)
        val titulos = ArrayList<String>()

        // For each timetable slot of the day and course, ordered by start time, the subquery
        // returns the attendance type name stored for this student, quimestre, parcial, slot and
        // date, or null when none exists; substr keeps the first five characters of each time, so
        // "07:30:00" and "08:15:00" give "07:30 - 08:15".
        var sql = "SELECT nombre,  substr(hora_i,1,5)||' - '|| substr(hora_f,1,5) as hora,\n" +
                "       (  SELECT  nombre \n" +
                "          FROM     asistencia_hora_det,\n" +
                "                   tipo_falta\n" +
                "          WHERE   asistencia_hora_det._tiah_codigo  =  tipo_falta._id AND\n" +
                "                  asistencia_hora_det.id_quimestre  = $quimSelect  AND\n" +
                "                  asistencia_hora_det.id_parcial    = $parcialSelect AND\n" +
                "                  asistencia_hora_det._id_curso     = $curso AND   \n" +
                "                  asistencia_hora_det._alum_codigo  = $alumno AND\n" +
                "                  asistencia_hora_det._homa_codigo  = horario_materia._homa_codigo AND\n" +
                "                  asistencia_hora_det.fecha_asistencia = '$fecha') as tipo\n" +
                " FROM horario_materia,\n" +
                "      vista_materia,\n" +
                "      hora_clase\n" +
                " WHERE  horario_materia._vima_codigo = vista_materia._vima_codigo AND\n" +
                "        horario_materia._hora_codigo =  hora_clase._hora_codigo    AND\n" +
                "        _dia_codigo                  = $dia AND\n" +
                "        id_curso                     = $curso\n" +
                " ORDER BY        hora_i    "

        // The three titles must match the three selected columns, in order: nombre, hora and tipo.
        titulos.add("MATERIA")
        titulos.add("HORA")
        titulos.add("TIPO")
        // The table title ends with the day name, and the HTML string is loaded with no base URL.
        var tabla =  dbHandler.sqlTabla(sql, "HORARIO DE CLASE DEL DÍA "+nomDia , titulos )
        wvDatosAlumno.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }
}
