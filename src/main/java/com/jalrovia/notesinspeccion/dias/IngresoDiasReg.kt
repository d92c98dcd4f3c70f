/*
 * Shows the attendance record of the student chosen in GlobalVariable.datosConsulta for one day,
 * using three switches: tardy, unjustified absence and justified absence. On creation, rec_estado
 * builds an AtrasoFaltaKot from the shared selection, asks NotesDbHelper for its state label and
 * stored type, and turns on the matching switch. iniciarChecks then adds listeners that keep at
 * most one switch on and pass a type code to grabarTransaccion, which inserts the day's record or
 * updates the existing one. Both methods repeat the same validation, mapping and lookup steps
 * before they touch the database.
 */
package com.jalrovia.notesinspeccion.dias

import android.os.Build
import android.os.Bundle
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.GlobalVariable
import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.objetos_llenar.AtrasoFaltaKot

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class IngresoDiasReg : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ingreso_dias_reg)

        val alumnoSeleccionado = findViewById<TextView>(R.id.textNomAlumDias)
        // The label is filled from the shared selection, not from the database, so it shows even
        // when validation in rec_estado fails.
        alumnoSeleccionado.text = GlobalVariable.datosConsulta.nombreAlumno.toString()

        // rec_estado must run before iniciarChecks: the switches it turns on have no listeners
        // yet, so loading the stored state writes nothing back to the database.
        rec_estado()
        iniciarChecks()

    }

    /**
     * Type codes passed on are "1" tardy, "2" unjustified, "3" justified, and "4" when the user
     * clears the last switch that was on.
     */
    fun iniciarChecks() {
        // CONTROLADORES ENTRADA/SALIDA
        val swFaltaInjus = findViewById<Switch>(R.id.swFaltaInjustificadaDias)
        val swFaltaJus = findViewById<Switch>(R.id.swFaltaJustificadaDias)
        val swFaltaAtraso = findViewById<Switch>(R.id.swAtrasoDias)

        // Turning another switch off from inside a listener fires that switch's listener. Its else
        // branch finds this switch still on and writes nothing. So each user tap saves a single
        // type.
        swFaltaInjus?.setOnCheckedChangeListener { buttonView, isChecked ->
            if(swFaltaInjus!!.isChecked){
                if(swFaltaAtraso!!.isChecked){
                    swFaltaAtraso.isChecked = false
                }
                if(swFaltaJus!!.isChecked){
                    swFaltaJus.isChecked = false
                }
                grabarTransaccion("2")
            }else{
                // These nested checks write "4" only when all three switches are off. For example,
                // if only tardy is on and the user turns it off, the record is updated to type
                // "4".
                if(!swFaltaAtraso!!.isChecked){
                    if (!swFaltaJus!!.isChecked){
                        if (!swFaltaInjus!!.isChecked){
                            this.grabarTransaccion("4")
                        }
                    }
                }
            }
        }

        swFaltaJus?.setOnCheckedChangeListener { buttonView, isChecked ->
            if(swFaltaJus!!.isChecked){
                if(swFaltaAtraso!!.isChecked){
                    swFaltaAtraso.isChecked = false
                }
                if(swFaltaInjus!!.isChecked){
                    swFaltaInjus.isChecked = false
                }
                grabarTransaccion("3")
            }else{
                if(!swFaltaAtraso!!.isChecked){
                    if (!swFaltaJus!!.isChecked){
                        if (!swFaltaInjus!!.isChecked){
                            this.grabarTransaccion("4")
                        }
                    }
                }
            }
        }

        swFaltaAtraso?.setOnCheckedChangeListener { buttonView, isChecked ->
            if(swFaltaAtraso!!.isChecked){
                // These assignments have no checks around them. Setting a switch that is already
                // off does not fire its listener, because the listener only runs when the checked
                // state changes.
                swFaltaInjus!!.isChecked = false
                swFaltaJus!!.isChecked = false
                grabarTransaccion("1")
            }else{
                if(!swFaltaAtraso!!.isChecked){
                    if (!swFaltaJus!!.isChecked){
                        if (!swFaltaInjus!!.isChecked){
                            this.grabarTransaccion("4")
                        }
                    }
                }
            }
        }
    }

    /**
     * The returned string is always empty, and onCreate ignores it. The method's work is its
     * effect on the state label and the switches.
     */
    fun rec_estado(): String {

        // If any of the three selections still holds its placeholder text, a toast is shown and
        // nothing is loaded.
        if (GlobalVariable.datosConsulta.quimestre.toString() == "SELECCIONE QUIMESTRE"){
            Toast.makeText(applicationContext, "Debe seleccionar un QUIMESTRE", Toast.LENGTH_SHORT).show()
            return ""
        }
        if (GlobalVariable.datosConsulta.parcial.toString() == "SELECCIONE PARCIAL"){
            Toast.makeText(applicationContext, "Debe seleccionar un PARCIAL", Toast.LENGTH_SHORT).show()
            return ""
        }
        if (GlobalVariable.datosConsulta.curso.toString() == "SELECCIONE CURSO"){
            Toast.makeText(applicationContext, "Debe seleccionar un CURSO", Toast.LENGTH_SHORT).show()
            return ""
        }
        // Any label other than these three maps to "0".
        val quimSelect = when(GlobalVariable.datosConsulta.quimestre.toString()){
            "PRIMER TRIMESTRE" -> "1"
            "SEGUNDO TRIMESTRE" -> "2"
            "TERCER TRIMESTRE" -> "3"
            else -> "0"
        }
        // Only "PRIMER PARCIAL" maps to 1. Every other partial maps to 0.
        val parcialSelect = if(GlobalVariable.datosConsulta.parcial.toString() == "PRIMER PARCIAL"){
            "1"
        }else{
            "0"
        }

        val dbHandler = NotesDbHelper(this,null)
        // The student is looked up by name within the course code found here, so two students with
        // the same name in different courses stay separate.
        val codCursoSel = dbHandler.buscarCursoNombre(GlobalVariable.datosConsulta.curso.toString())

        val codAlumSel = dbHandler.buscarAlumnoNombre(GlobalVariable.datosConsulta.nombreAlumno.toString(), codCursoSel.toString())
        val fechaReg = GlobalVariable.datosConsulta.fecha.toString()

        // CAPTURA DE FECHA ACTUAL SEGUN ANDROID
        val fechAct = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = LocalDateTime.now()

            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            val formatted = current.format(formatter)
            formatted.toString()
        } else {
            fechaReg.toString()
        }

        // CONFIRMACION DE DATOS LOCALES
        val quimReg = quimSelect.toInt()
        val paciReg = parcialSelect.toInt()
        // Throws if the course or student lookup gave a non-numeric value.
        val curReg = codCursoSel.toInt()
        val alumReg = codAlumSel.toInt()
        // Here the user field comes from GlobalVariable.usuarioLog. grabarTransaccion takes it
        // from GlobalVariable.codNotes.
        val usuaReg = GlobalVariable.usuarioLog.toInt()
        val fechReg = fechaReg

        // This record only serves as the argument to the two lookups below. Its id and type are 0
        // and its flag is "N", so it carries no attendance value of its own.
        val atrasoFalta = AtrasoFaltaKot(
            0,
            quimReg,
            paciReg,
            curReg,
            alumReg,
            usuaReg,
            fechReg,
            0,
            fechAct,
            "N")

        val txtEstado = findViewById<TextView>(R.id.textEstadoDias)
        val estadoReg = dbHandler.recAtrasoFaltaEst(atrasoFalta)
        var etiqueta = ""
        // Any state other than "1", "2" or "3" leaves the label empty.
        when (estadoReg) {
            "1" -> etiqueta = "NUEVO"
            "2" -> etiqueta = "MODIFICADO"
            "3" -> etiqueta = "SINCRONIZADO"
        }
        txtEstado.text = etiqueta

        val estado = dbHandler.recAtrasoFalta(atrasoFalta)
        val swFaltaInjus = findViewById<Switch>(R.id.swFaltaInjustificadaDias)
        val swFaltaJus = findViewById<Switch>(R.id.swFaltaJustificadaDias)
        val swFaltaAtraso = findViewById<Switch>(R.id.swAtrasoDias)
        // A stored type of "4", or no match at all, leaves every switch off.
        when (estado) {
            "1" -> {
                swFaltaAtraso.isChecked = true
            }
            "2" -> {
                swFaltaInjus.isChecked = true
            }
            "3" -> {
                swFaltaJus.isChecked = true
            }
        }

        return ""
    }

    /**
     * tipo must be a numeric string from "1" to "4", because it is converted with toInt. The
     * return value is always empty.
     */
    fun grabarTransaccion(tipo:String): String {
        if (GlobalVariable.datosConsulta.quimestre.toString() == "SELECCIONE QUIMESTRE"){
            Toast.makeText(applicationContext, "Debe seleccionar un QUIMESTRE", Toast.LENGTH_SHORT).show()
            return ""
        }
        if (GlobalVariable.datosConsulta.parcial.toString() == "SELECCIONE PARCIAL"){
            Toast.makeText(applicationContext, "Debe seleccionar un PARCIAL", Toast.LENGTH_SHORT).show()
            return ""
        }
        if (GlobalVariable.datosConsulta.curso.toString() == "SELECCIONE CURSO"){
            Toast.makeText(applicationContext, "Debe seleccionar un CURSO", Toast.LENGTH_SHORT).show()
            return ""
        }
        val quimSelect = when(GlobalVariable.datosConsulta.quimestre.toString()){
            "PRIMER TRIMESTRE" -> "1"
            "SEGUNDO TRIMESTRE" -> "2"
            "TERCER TRIMESTRE" -> "3"
            else -> "0"
        }
        // This uses the same mapping as rec_estado, so a record saved here is found again when the
        // screen reopens.
        val parcialSelect = if(GlobalVariable.datosConsulta.parcial.toString() == "PRIMER PARCIAL"){
            "1"
        }else{
            "0"
        }

        val dbHandler = NotesDbHelper(this,null)
        val codCursoSel = dbHandler.buscarCursoNombre(GlobalVariable.datosConsulta.curso.toString())

        val codAlumSel = dbHandler.buscarAlumnoNombre(GlobalVariable.datosConsulta.nombreAlumno.toString(), codCursoSel.toString())
        val fechaReg = GlobalVariable.datosConsulta.fecha.toString()

        // CAPTURA DE FECHA ACTUAL SEGUN ANDROID
        val fechAct = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = LocalDateTime.now()

            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            val formatted = current.format(formatter)
            formatted.toString()
        } else {
            fechaReg
        }

        // CONFIRMACION DE DATOS LOCALES
        val quimReg = quimSelect.toInt()
        val paciReg = parcialSelect.toInt()
        val curReg = codCursoSel.toInt()
        val alumReg = codAlumSel.toInt()
        val usuaReg = GlobalVariable.codNotes.toInt()
        val fechReg = fechaReg

        val atrasoFalta = AtrasoFaltaKot(
            0,
            quimReg,
            paciReg,
            curReg,
            alumReg,
            usuaReg,
            fechReg,
            tipo.toInt(),
            fechAct,
            "1")

        // A result of "0" means no record exists yet for this key, so a new one is inserted. Any
        // other result is that record's code, and only its type and state are updated.
        val codAtrasoFalta = dbHandler.buscarAtrasoFalta(atrasoFalta)
        if (codAtrasoFalta == "0"){
            dbHandler.addAtrasoFalta(atrasoFalta)
        }else{
            // State "2" is the code rec_estado shows as MODIFICADO, so an edited record shows as
            // modified even if it had been synchronized.
            dbHandler.actEstadoAtrasoFalta(codAtrasoFalta.toString(), tipo.toString(), "2")
        }

        return ""
    }


}
