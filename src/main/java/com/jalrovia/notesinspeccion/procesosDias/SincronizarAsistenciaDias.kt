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

    var dialog: ProgressDialog? = null
    var volleyRequestQueue: RequestQueue? = null
    val serverAPIURL = "https://app-server.example/appkotlin/sincronizar_asiste_dias.php"
    val TAG = "Datos Recuperados"



    @SuppressLint("Range", "Recycle")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sincronizar_asistencia_dias)

        //Combo Quimestre
        val spinnerQuimParciales = findViewById<Spinner>(R.id.spinQuimParciales)
        val selQuimestre = NotesDbHelper(this, null).combo("TRIMESTRE", "quimestre", "nombre", "")
        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_item, selQuimestre)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerQuimParciales.adapter = aa

        procesar()

    }

    fun procesar() {
        //Sincronizar Parciales
        val btnPar = findViewById<Button>(R.id.btnSincroParciales)
        btnPar.setOnClickListener(View.OnClickListener {

            val spinQuimiestre = findViewById<Spinner>(R.id.spinQuimParciales)
            val quimSel = spinQuimiestre.selectedItem.toString()

            // Validar parcial

            val parSelec : String="PRIMER PARCIAL"
            if(parSelec=="SELECCIONE PARCIAL"){
                Toast.makeText(applicationContext,"Debe seleccionar un Parcial",Toast.LENGTH_SHORT).show()
            }else{
                val quimSelect = when(quimSel.toString()){
                    "PRIMER TRIMESTRE" ->{1}
                    "SEGUNDO TRIMESTRE" ->{2}
                    "TERCER TRIMESTRE" ->{3}
                    else -> {0}}
                val parcialSelect = when(parSelec.toString()){
                    "PRIMER PARCIAL" ->{1}
                    else -> {0}
                }
                //conectar base del servidor
                recAsistencia(quimSelect.toString(),parcialSelect.toString())
            }
        })
    }

    fun md5Hash(str: String): String {
        val md = MessageDigest.getInstance("MD5")
        val bigInt = BigInteger(1, md.digest(str.toByteArray(Charsets.UTF_8)))
        return String.format("%032x", bigInt)
    }


    fun recAsistencia(quimestre:String, parcial: String) {
        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)
        dialog = ProgressDialog.show(this,"NOTES-APP", "Por Favor Espere...8", true);

        val parameters = HashMap<String, String>()
        val db = NotesDbHelper(this, null)
        db.writableDatabase

        //--- Pedir la clave desde tabla docente
        val selUser = GlobalVariable.codNotes.toString()
        val cursor = db.buscarUsuarioCod(selUser)
        cursor!!.moveToFirst()
        val clave = cursor.getString(0)
        cursor.close()
        db.close()

        parameters["usuario"] = GlobalVariable.codNotes.toString()
        parameters["clave"] = clave
        parameters["tipo"] = "INSPECCION"
        parameters["quimestre"] = quimestre.toString()
        parameters["parcial"] = parcial.toString()
        parameters["pass"] = md5Hash("#NOTES@" + GlobalVariable.codNotes + "--" + clave + "&NOTES$").toString()
        parameters["detalle"] = "deta..e"

        val strReq1: StringRequest = object :
            StringRequest(Request.Method.POST, serverAPIURL,
                Response.Listener { response ->
                    Log.e(TAG, "response: $response")
                    try {
                        val responseObj = JSONObject(response)
                        val message = responseObj.getString("info")
                        val estado = responseObj.getString("estado")
                        if (estado.toString() == "OK") {
                            // Aqui Convertir desde JSON a llenar
                            llenarAsistenciaDias(message)
                            Toast.makeText(this,"REGISTROS COPIADOS CORRECTAMENTE",Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this,message,Toast.LENGTH_LONG).show()
                        }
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



    private fun llenarTablas(param: String) {
        val g = Gson()
        val jobj: JSONObject = JSONObject(param)
        val jsonString: String = param.toString()
        val h : ArregloAtrasoFaltaH = ArregloAtrasoFaltaH()
        val bk: ArregloAtrasoFaltaH = g.fromJson(jsonString,ArregloAtrasoFaltaH::class.java)
        val conta  = bk.datos?.count()
        val contador = conta!!.minus(1)
        // LLenar las tablas de asistencias por hora desde json
        var rg: RegAsistencia = RegAsistencia("","","","","","","","","","3")
        val db = NotesDbHelper(this, null)
        var codUsuario: String
        for (i in 0..contador) {
            val idOrig = bk.datos?.get(i)?.codigo.toString()
            val docente = bk.datos?.get(i)?.alumno.toString()
            val nombreDia = bk.datos?.get(i)?.hora.toString()
            val aula = bk.datos?.get(i)?.tipo.toString()
            val idBloque = bk.datos?.get(i)?.curso.toString()
            val paralelo = bk.datos?.get(i)?.quimestre.toString()
            val diaLetivo = bk.datos?.get(i)?.parcial.toString()
            val actividad = bk.datos?.get(i)?.fechaAsist.toString()
            val fecReg = bk.datos?.get(i)?.fechaAsist.toString()
            // Buscar codigo de Alumno desde local
            codUsuario = db.buscarAlumno(docente, idBloque).toString()
            rg = RegAsistencia(idOrig,codUsuario,nombreDia, aula, idBloque, actividad, fecReg, paralelo, diaLetivo,"3")
            // Buscar Asistencia por Hora
            val val1 = db.buscarAsistenciaHora(rg)
            // Añado si no existe, caso contrario se actualiza el estado
            if (val1!!.codigo=="0"){
                db.addHoraAsist(rg)
            } else{
                // Fue Eliminado el registro y se cambio el estado a 3
                db.actEstadoAtrasoFaltaHora(val1.codigo.toString(),aula,"3")
            }
        }
    }

    @SuppressLint("Range")





    private fun llenarAsistenciaDias(param: String) {
        var g = Gson()
        val jobj: JSONObject = JSONObject(param)
        val jsonString: String = param.toString()
        val h : ArregloAtrasoFaltaH = ArregloAtrasoFaltaH()
        val bk: ArregloAtrasoFaltaH = g.fromJson(jsonString,ArregloAtrasoFaltaH::class.java)

        val conta  = bk.datos?.count()
        val contador = conta!!.minus(1)

        // Atraso Faltas
        var rg: RegAsistencia = RegAsistencia("","","","","","","","","","3")
        val db = NotesDbHelper(this, null)
        var codUsuario: String

        for (i in 0..contador) {
            val idOrig = bk.datos?.get(i)?.codigo.toString()
            val docente = bk.datos?.get(i)?.alumno.toString()
            val nombreDia = bk.datos?.get(i)?.hora.toString()
            val aula = bk.datos?.get(i)?.tipo.toString()
            val idBloque = bk.datos?.get(i)?.curso.toString()
            val paralelo = bk.datos?.get(i)?.quimestre.toString()
            val diaLetivo = bk.datos?.get(i)?.parcial.toString()
            val actividad = bk.datos?.get(i)?.fechaAsist.toString()
            val fecReg = bk.datos?.get(i)?.fechaAsist.toString()
            // Buscar codigo de Alumno desde local

            codUsuario = db.buscarAlumno(docente, idBloque).toString()
            val atraso = AtrasoFaltaKot(0,paralelo.toInt(),diaLetivo.toInt(),idBloque.toInt(),codUsuario.toInt(), GlobalVariable.codNotes.toInt(),actividad,aula.toInt(),fecReg,"3")

            // Buscar en las tablas Atraso Falta Si existe si esta su alumno registrado en estas tablas
            val  val1 = db.buscarAtrasoFalta(atraso)
            // Añado si no existe, caso contrario se actualiza el estado
            if (val1=="0"){
                // Copio desde App que no esta creado;
                db.addAtrasoFalta(atraso)
            } else{
                // Fue Eliminado el registro y se cambio el estado a 3
                db.actEstadoAtrasoFalta(val1.toString(),aula,"3")
            }

        }

    }



}
