/*
 * Lets the user pick a trimester, fetches that trimester's attendance records from a server, and
 * stores them in the local database. onCreate fills the spinner from local data and calls
 * procesar, which only wires the button. A tap maps the chosen labels to numbers and calls
 * recAsistencia. That method reads the current user's stored key, builds form parameters including
 * an MD5 digest, and queues a Volley POST. On estado "OK" the nested "info" JSON goes to
 * llenarAsistenciaDias, which inserts or updates one row per record; the shared dialog and queue
 * fields tie these steps together.
 */
package com.jalrovia.notesinspeccion.procesosDias

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.jalrovia.notesinspeccion.GlobalVariable
import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.ProcesosHoras.ArregloAtrasoFaltaH
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.horas.RegAsistencia
import com.jalrovia.notesinspeccion.objetos_llenar.AtrasoFaltaKot

import java.math.BigInteger
import java.security.MessageDigest
import java.util.HashMap

import kotlin.text.Charsets

import org.json.JSONObject

class SincronizarAsistenciaDias : AppCompatActivity() {

    /**
     * Shown by recAsistencia and dismissed on every response path: success, parse or write
     * failure, and Volley error.
     */
    var dialog: ProgressDialog? = null
    /**
     * Created on the first request and reused by later ones.
     */
    var volleyRequestQueue: RequestQueue? = null
    val serverAPIURL = "https://app-server.example/appkotlin/sincronizar_asiste_dias.php"
    val TAG = "Datos Recuperados"



    @SuppressLint("Range", "Recycle")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sincronizar_asistencia_dias)

        //Combo Quimestre
        val spinnerQuimParciales = findViewById<Spinner>(R.id.spinQuimParciales)
        // The spinner labels must match the strings in procesar's when, or the trimester is sent
        // as 0.
        val selQuimestre = NotesDbHelper(this, null).combo("TRIMESTRE", "quimestre", "nombre", "")
        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_item, selQuimestre)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerQuimParciales.adapter = aa

        // Nothing is sent here; a request starts only when the button is tapped.
        procesar()

    }

    fun procesar() {
        //Sincronizar Parciales
        val btnPar = findViewById<Button>(R.id.btnSincroParciales)
        btnPar.setOnClickListener(View.OnClickListener {

            val spinQuimestre = findViewById<Spinner>(R.id.spinQuimParciales)
            // Read inside the listener so the selection current at tap time is used.
            val quimSel = spinQuimestre.selectedItem.toString()

            // Validar parcial

            val parSelec : String="PRIMER PARCIAL"
            if(parSelec=="SELECCIONE PARCIAL"){
                Toast.makeText(applicationContext,"Debe seleccionar un Parcial",Toast.LENGTH_SHORT).show()
            }else{
                // Example: "SEGUNDO TRIMESTRE" gives 2; any other label gives 0, and that 0 is
                // still sent.
                val quimSelect = when(quimSel){
                    "PRIMER TRIMESTRE" ->{1}
                    "SEGUNDO TRIMESTRE" ->{2}
                    "TERCER TRIMESTRE" ->{3}
                    else -> {0}}
                // With the value assigned above, this always yields 1.
                val parcialSelect = when(parSelec){
                    "PRIMER PARCIAL" ->{1}
                    else -> {0}
                }
                //conectar base del servidor
                recAsistencia(quimSelect.toString(),parcialSelect.toString())
            }
        })
    }

    /**
     * Returns the digest as lowercase hex.
     */
    fun md5Hash(str: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Signum 1 makes the digest read as a positive number even when its first byte has the
        // high bit set.
        val bigInt = BigInteger(1, md.digest(str.toByteArray(Charsets.UTF_8)))
        // %032x pads to 32 digits, so a digest starting with a zero byte keeps its leading zeros
        // instead of shrinking to 30 characters.
        return String.format("%032x", bigInt)
    }


    fun recAsistencia(quimestre:String, parcial: String) {
        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)
        // Indeterminate, and stays up until one of the response listeners dismisses it.
        dialog = ProgressDialog.show(this,"NOTES-APP", "Por Favor Espere...8", true);

        val parameters = HashMap<String, String>()
        val db = NotesDbHelper(this, null)
        // Opens the database, creating or upgrading it if needed, before the lookup.
        db.writableDatabase

        //--- Pedir la clave desde tabla docente
        val selUser = GlobalVariable.codNotes.toString()
        val cursor = db.buscarUsuarioCod(selUser)
        cursor.moveToFirst()
        // Takes column 0 of the first row for the current user code; if the cursor is empty,
        // getString throws.
        val clave = cursor.getString(0)
        cursor.close()
        // The key is already copied into a String, so the database can close before the request
        // goes out.
        db.close()

        parameters["usuario"] = GlobalVariable.codNotes.toString()
        parameters["clave"] = clave
        parameters["tipo"] = "INSPECCION"
        parameters["quimestre"] = quimestre.toString()
        parameters["parcial"] = parcial.toString()
        // Built from the same user code and key sent in the other fields, wrapped in fixed text,
        // as a 32-character hex string.
        parameters["pass"] = md5Hash("#NOTES@" + GlobalVariable.codNotes + "--" + clave + "&NOTES$").toString()
        parameters["detalle"] = "deta..e"

        // An anonymous subclass so getParams can supply the map, which Volley sends as a
        // form-encoded POST body.
        val strReq1: StringRequest = object :
            StringRequest(Request.Method.POST, serverAPIURL,
                Response.Listener { response ->
                    Log.e(TAG, "response: $response")
                    try {
                        // The body must be a JSON object with "info" and "estado"; non-JSON text
                        // or a missing key throws, and the catch below handles it.
                        val responseObj = JSONObject(response)
                        val message = responseObj.getString("info")
                        val estado = responseObj.getString("estado")
                        // On "OK", info is itself JSON text holding the records; any other estado
                        // shows info to the user as the message.
                        if (estado == "OK") {
                            // Aqui Convertir desde JSON a llenar
                            llenarAsistenciaDias(message)
                            Toast.makeText(this,"REGISTROS COPIADOS CORRECTAMENTE",Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this,message,Toast.LENGTH_LONG).show()
                        }
                        // Dismissed only after the local writes finish, so the dialog covers them
                        // too.
                        dialog?.dismiss()
                    } catch (e: Exception) {
                        dialog?.dismiss()
                        Log.e(TAG, "problem occurred" + e.message)
                        e.printStackTrace()
                        Toast.makeText(this,"NO SE PUDO CONECTAR CON EL SERVIDOR" + e.message,Toast.LENGTH_LONG).show()
                    }
                }, Response.ErrorListener { volleyError ->
                    dialog?.dismiss()
                    Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
                    Log.e(TAG, "problem occurred, volley error: " + volleyError.message)
                }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): HashMap<String, String> {
                // No extra headers are added.
                val headers = HashMap<String, String>()
                return headers
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return parameters
            }
        }

        /*
        * Add the request to the Volley Request Queue
        * */
        volleyRequestQueue?.add(strReq1)

    }



    /**
     * Parses the records the same way as llenarAsistenciaDias, but writes hourly attendance
     * through RegAsistencia and the buscarAsistenciaHora/addHoraAsist calls.
     */
    private fun llenarTablas(param: String) {
        val gson = Gson()
        val jobj: JSONObject = JSONObject(param)
        val faltas: ArregloAtrasoFaltaH = gson.fromJson(param,ArregloAtrasoFaltaH::class.java)
        val conta  = faltas.datos?.count()
        // Gives the last index. An empty list yields -1, so the loop runs zero times; a null datos
        // makes !! throw.
        val contador = conta!!.minus(1)
        // LLenar las tablas de asistencias por hora desde json
        var rg: RegAsistencia = RegAsistencia("","","","","","","","","","3")
        val db = NotesDbHelper(this, null)
        var codAlumno: String
        for (i in 0..contador) {
            val idOrig = faltas.datos?.get(i)?.codigo.toString()
            val alumno = faltas.datos?.get(i)?.alumno.toString()
            val hora = faltas.datos?.get(i)?.hora.toString()
            val tipo = faltas.datos?.get(i)?.tipo.toString()
            val curso = faltas.datos?.get(i)?.curso.toString()
            val quimestre = faltas.datos?.get(i)?.quimestre.toString()
            val parcial = faltas.datos?.get(i)?.parcial.toString()
            val fechaAsist = faltas.datos?.get(i)?.fechaAsist.toString()
            val fecReg = faltas.datos?.get(i)?.fechaAsist.toString()
            // Buscar codigo de Alumno desde local
            codAlumno = db.buscarAlumno(alumno, curso).toString()
            rg = RegAsistencia(idOrig,codAlumno,hora, tipo, curso, fechaAsist, fecReg, quimestre, parcial,"3")
            // Buscar Asistencia por Hora
            val existente = db.buscarAsistenciaHora(rg)
            // Añado si no existe, caso contrario se actualiza el estado
            if (existente.codigo=="0"){
                // A codigo of "0" from the lookup means no matching row exists, so a new one is
                // added.
                db.addHoraAsist(rg)
            } else{
                // Fue Eliminado el registro y se cambio el estado a 3
                db.actEstadoAtrasoFaltaHora(existente.codigo.toString(),tipo,"3")
            }
        }
    }

    @SuppressLint("Range")





    private fun llenarAsistenciaDias(param: String) {
        val gson = Gson()
        val jobj: JSONObject = JSONObject(param)
        val faltas: ArregloAtrasoFaltaH = gson.fromJson(param,ArregloAtrasoFaltaH::class.java)

        val conta  = faltas.datos?.count()
        // Same indexing as in llenarTablas: an empty list skips the loop.
        val contador = conta!!.minus(1)

        // Atraso Faltas
        var rg: RegAsistencia = RegAsistencia("","","","","","","","","","3")
        val db = NotesDbHelper(this, null)
        var codAlumno: String

        for (i in 0..contador) {
            val idOrig = faltas.datos?.get(i)?.codigo.toString()
            val alumno = faltas.datos?.get(i)?.alumno.toString()
            val hora = faltas.datos?.get(i)?.hora.toString()
            val tipo = faltas.datos?.get(i)?.tipo.toString()
            val curso = faltas.datos?.get(i)?.curso.toString()
            val quimestre = faltas.datos?.get(i)?.quimestre.toString()
            val parcial = faltas.datos?.get(i)?.parcial.toString()
            val fechaAsist = faltas.datos?.get(i)?.fechaAsist.toString()
            val fecReg = faltas.datos?.get(i)?.fechaAsist.toString()
            // Buscar codigo de Alumno desde local

            codAlumno = db.buscarAlumno(alumno, curso).toString()
            // Id 0 marks a new row, the teacher is the current user code, and the estado is "3".
            // Example: quimestre "2" and parcial "1" become 2 and 1.
            val atraso = AtrasoFaltaKot(0,quimestre.toInt(),parcial.toInt(),curso.toInt(),codAlumno.toInt(), GlobalVariable.codNotes.toInt(),fechaAsist,tipo.toInt(),fecReg,"3")

            // Buscar en las tablas Atraso Falta Si existe si esta su alumno registrado en estas tablas
            val  existente = db.buscarAtrasoFalta(atraso)
            // Añado si no existe, caso contrario se actualiza el estado
            if (existente=="0"){
                // Copio desde App que no esta creado;
                db.addAtrasoFalta(atraso)
            } else{
                // Fue Eliminado el registro y se cambio el estado a 3
                db.actEstadoAtrasoFalta(existente.toString(),tipo,"3")
            }

        }

    }



}
