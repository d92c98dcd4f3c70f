/*
 * Shows and records one student's attendance mark for a class hour, using the selection held in
 * GlobalVariable.datosConsulta. On creation, rec_estado looks up any stored record through
 * NotesDbHelper, shows its sync label and turns on the switch that matches its type. iniciarChecks
 * then attaches listeners that make the three switches a mutually exclusive group. Turning a
 * switch on clears the others and saves its type code, and turning the last one off saves "4".
 * grabarTransaccionHoras inserts a new row, or updates the type of the row it finds.
 */
package com.jalrovia.notesinspeccion.horas

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.GlobalVariable
import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class IngresoHorasReg : AppCompatActivity() {

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ingreso_horas_reg)
        val alumnoSeleccionado: TextView = findViewById(R.id.textViewAlumno)
        alumnoSeleccionado.text = GlobalVariable.datosConsulta.nombreAlumno.toString()
        // The stored state is applied before the listeners are attached, so showing it saves
        // nothing.
        rec_estado()
        iniciarChecks()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun rec_estado():String{
        val txtEstado: TextView = findViewById(R.id.textViewEstado)
        if (GlobalVariable.datosConsulta.quimestre.toString() == "SELECCIONE QUIMESTRE") {
            val customPositionToast = Toast.makeText(
                applicationContext, "Debe seleccionar un QUIMESTRE",
                Toast.LENGTH_SHORT
            )
            customPositionToast.setGravity(Gravity.TOP, 0, 50)
            customPositionToast.show()
            txtEstado.text = "Debe seleccionar un QUIMESTRE"
            return ""
        }
        if (GlobalVariable.datosConsulta.parcial.toString() == "SELECCIONE PARCIAL") {
            val customPositionToast = Toast.makeText(
                applicationContext, "Debe seleccionar un PARCIAL",
                Toast.LENGTH_SHORT
            )
            customPositionToast.setGravity(Gravity.TOP, 0, 50)
            customPositionToast.show()
            txtEstado.text = "Debe seleccionar un PARCIAL"
            return ""
        }     //parcial
        if (GlobalVariable.datosConsulta.curso.toString() == "0") {
            val customPositionToast = Toast.makeText(
                applicationContext, "Debe seleccionar un HORARIO",
                Toast.LENGTH_SHORT
            )
            customPositionToast.setGravity(Gravity.TOP, 0, 50)
            customPositionToast.show()
            txtEstado.text = "Debe seleccionar un HORARIO"
            return ""
        }     //curso
        // Labels become numeric codes, for example "SEGUNDO QUIMESTRE" gives "2" and "TERCER
        // PARCIAL" gives "3"; any other label keeps "0".
        var quimSelect: String = "0"
        var parcialSelect: String = "0"
        when(GlobalVariable.datosConsulta.quimestre.toString()){
            "PRIMER QUIMESTRE"->quimSelect = "1"
            "SEGUNDO QUIMESTRE"->quimSelect = "2"
        }
        when(GlobalVariable.datosConsulta.parcial.toString()){
            "SEGUNDO PARCIAL"->parcialSelect = "2"
            "TERCER PARCIAL"->parcialSelect = "3"
            "PRIMER PARCIAL"->parcialSelect = "1"
        }
        val dbHandler: NotesDbHelper = NotesDbHelper(this, null)
        val codHoraSel = GlobalVariable.datosConsulta.curso.toString()
        val fechaReg = GlobalVariable.datosConsulta.fecha.toString()
        var fechAct =""

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = LocalDateTime.now()

            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            val formatted = current.format(formatter)
            fechAct = formatted.toString()
        }else{
            fechAct = fechaReg.toString()
        }
        val quimReg = quimSelect.toInt()
        val paciReg = parcialSelect.toInt()
        // toInt throws NumberFormatException unless curso and usuarioLog hold numeric strings; a
        // curso of "0" was already rejected above.
        val horaReg = codHoraSel.toInt()
        val usuReg = GlobalVariable.usuarioLog.toInt()
        val fechReg = fechaReg
        // The course is resolved from the hour code, and the student is then looked up by name
        // within that course, so both lookups depend on the hour selection.
        val curso = dbHandler.buscarCursoVistaMateria(horaReg.toString())
        val alumReg = dbHandler.buscarAlumnoNombre(GlobalVariable.datosConsulta.nombreAlumno.toString(),curso.toString())

        // This record is the search key for buscarAsistenciaHora; the selected fecha, used in
        // full, fills both date fields.
        val asistencia = RegAsistencia("0",alumReg.toString(),horaReg.toString(),"1",
            curso.toString(),fechReg.toString(),fechReg.toString(),quimReg.toString(),paciReg.toString(),"1")
        val registro = dbHandler.buscarAsistenciaHora(asistencia)
        var etiqueta = ""
        // A sincronizado value other than "1", "2" or "3" leaves the status text empty.
        when(registro.sincronizado){
            "1"->etiqueta="NUEVO"
            "2"->etiqueta="MODIFICADO"
            "3"->etiqueta="SINCRONIZADO"
        }
        txtEstado.text = etiqueta
        val swFaltaInjus: Switch = findViewById(R.id.switchFaltaInjus)
        val swFaltaJus: Switch = findViewById(R.id.switchFaltaJustificada)
        val swFaltaAtraso: Switch = findViewById(R.id.switchAtraso)
        // At most one switch is turned on: "1" is atraso, "2" is unexcused absence and "3" is
        // excused absence; any other type leaves every switch off.
        when(registro.tipo){
            "1"-> swFaltaAtraso.isChecked= true
            "2"-> swFaltaInjus.isChecked= true
            "3"-> swFaltaJus.isChecked= true
        }
        return ""
    }

    /**
     * Each switch's listener keeps at most one switch on and saves the new state through
     * grabarTransaccionHoras.
     */
    fun iniciarChecks() {
        val swFaltaInjus: Switch = findViewById<Switch>(R.id.switchFaltaInjus)
        val swFaltaJus: Switch = findViewById<Switch>(R.id.switchFaltaJustificada)
        val swFaltaAtraso: Switch = findViewById<Switch>(R.id.switchAtraso)
        if (swFaltaInjus != null) {
            // Clearing the other switches fires their listeners, but their else branch still sees
            // this switch on and saves nothing. Example: with atraso on, turning this switch on
            // clears atraso without a save, then saves "2".
            swFaltaInjus.setOnCheckedChangeListener { button, isChecked ->
                if (swFaltaInjus.isChecked) {
                    if(swFaltaAtraso.isChecked) swFaltaAtraso.isChecked = false
                    if(swFaltaJus.isChecked ) swFaltaJus.isChecked = false
                    grabarTransaccionHoras("2")

                } else {
                    // "4" is saved only when the switch just turned off was the last one on.
                    if(swFaltaAtraso.isChecked ==false && swFaltaJus.isChecked ==false && swFaltaInjus.isChecked==false)
                        grabarTransaccionHoras("4")
                }
            }
        }
        if (swFaltaJus != null) {
            swFaltaJus.setOnCheckedChangeListener { button, isChecked ->
                if (swFaltaJus.isChecked) {
                    if(swFaltaAtraso.isChecked) swFaltaAtraso.isChecked = false
                    if(swFaltaInjus.isChecked ) swFaltaInjus.isChecked = false
                    grabarTransaccionHoras("3")
                } else {
                    if(swFaltaAtraso.isChecked ==false && swFaltaJus.isChecked ==false && swFaltaInjus.isChecked==false)
                        grabarTransaccionHoras("4")
                }
            }
        }
        if (swFaltaAtraso != null) {
            swFaltaAtraso.setOnCheckedChangeListener { button, isChecked ->
                if (swFaltaAtraso.isChecked) {
                    // Setting an already-off switch to false fires no listener, so only a switch
                    // that was on reacts here.
                    swFaltaInjus.isChecked=false
                    swFaltaJus.isChecked=false
                    grabarTransaccionHoras("1")
                } else {
                    if(swFaltaAtraso.isChecked ==false && swFaltaJus.isChecked ==false && swFaltaInjus.isChecked==false)
                        grabarTransaccionHoras("4")
                }
            }
        }
    }

    /**
     * Repeats the selection checks from rec_estado but reports only by toast. It then saves type
     * param, using the current time as the registration date. Returns "" on every path.
     */
    private fun grabarTransaccionHoras(param: String): String {
         if (GlobalVariable.datosConsulta.quimestre.toString() == "SELECCIONE QUIMESTRE") {
            Toast.makeText(applicationContext, "Debe seleccionar un QUIMESTRE", Toast.LENGTH_SHORT)
                .show()
            return ""
        }
        if (GlobalVariable.datosConsulta.parcial.toString() == "SELECCIONE PARCIAL") {
            Toast.makeText(applicationContext, "Debe seleccionar un PARCIAL", Toast.LENGTH_SHORT).show()
            return ""
        }     //parcial
        if (GlobalVariable.datosConsulta.curso.toString() == "0") {
            Toast.makeText(applicationContext, "Debe seleccionar un HORARIO", Toast.LENGTH_SHORT)
                .show()
            return ""
        }     //curso
        var quimSelect: String = "0"
        var parcialSelect: String = "0"
        when(GlobalVariable.datosConsulta.quimestre.toString()){
            "PRIMER QUIMESTRE"->quimSelect = "1"
            "SEGUNDO QUIMESTRE"->quimSelect = "2"
        }
        when(GlobalVariable.datosConsulta.parcial.toString()){
            "SEGUNDO PARCIAL"->parcialSelect = "2"
            "TERCER PARCIAL"->parcialSelect = "3"
            "PRIMER PARCIAL"->parcialSelect = "1"
        }
        val dbHandler: NotesDbHelper = NotesDbHelper(this, null)
        val codHoraSel = GlobalVariable.datosConsulta.curso.toString()
        val fechaReg = GlobalVariable.datosConsulta.fecha.toString()
        var fechAct =""

        // On API 26 and above the registration time is the current time formatted as "yyyy-MM-dd
        // HH:mm:ss.SSS"; otherwise the selected fecha is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = LocalDateTime.now()
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            val formatted = current.format(formatter)
            fechAct = formatted.toString()
        }else{
            fechAct = fechaReg.toString()
        }
        val quimReg = quimSelect.toInt()
        val paciReg = parcialSelect.toInt()
        val horaReg = codHoraSel.toInt()
        val usuReg = GlobalVariable.usuarioLog.toInt()
        // Keeps the first 10 characters of fecha as the attendance date; a fecha shorter than 10
        // characters makes substring throw StringIndexOutOfBoundsException.
        val fechReg = fechaReg.substring(0,10)
        val curso = dbHandler.buscarCursoVistaMateria(horaReg.toString())
        val alumReg = dbHandler.buscarAlumnoNombre(GlobalVariable.datosConsulta.nombreAlumno.toString(),curso.toString())
        val asistencia = RegAsistencia("0",alumReg.toString(),horaReg.toString(),param,
                    curso.toString(),fechReg.toString(),fechAct.toString(),
            quimReg.toString(),paciReg.toString(),"1")
        val registro = dbHandler.buscarAsistenciaHora(asistencia)
        // A codigo of "0" is treated as no stored row, so the record is inserted with sincronizado
        // "1", which rec_estado shows as NUEVO. Otherwise the found row gets the new type and "2",
        // which rec_estado shows as MODIFICADO.
        if(registro.codigo=="0"){
                dbHandler.addHoraAsist(asistencia)
        }else{
            dbHandler.actEstadoAtrasoFaltaHora(registro.codigo.toString(),param,"2")
        }
        return ""
    }
}
