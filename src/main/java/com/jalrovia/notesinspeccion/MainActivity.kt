/*
 * Logs a user in, either against users stored on the device or against a remote validation
 * endpoint, and then opens the Menu screen. The login button checks the online switch to pick the
 * path. Offline, it reads the stored user through NotesDbHelper and copies its id and code into
 * GlobalVariable. Online, it posts the credentials with Volley; on an "OK" reply it saves a
 * first-time user locally and calls datosUsuario, whose reply llenarTablas parses with Gson and
 * inserts row by row, skipping codes already stored. Both network calls share one lazily created
 * request queue and the dialog field, while a second switch stores a per-user remember flag that
 * iniciarCampos reads on start.
 */
package com.jalrovia.notesinspeccion

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.jalrovia.notesinspeccion.objetos_carga.DatosUsuario
import com.jalrovia.notesinspeccion.objetos_carga.Usuario
import com.jalrovia.notesinspeccion.objetos_llenar.AlumnoKot
import com.jalrovia.notesinspeccion.objetos_llenar.CursoKot
import com.jalrovia.notesinspeccion.objetos_llenar.ParcialKot
import com.jalrovia.notesinspeccion.objetos_llenar.QuimestreKot
import com.jalrovia.notesinspeccion.objetos_llenar.TipoFaltaKot

import java.math.BigInteger
import java.security.MessageDigest
import java.util.HashMap

import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Holds the progress dialog shown by validarUsuario and datosUsuario, and each call replaces
     * it. The listeners dismiss whatever this field holds when they run. datosUsuario is only
     * called after the validarUsuario dialog was dismissed, so at that point the field holds the
     * new dialog.
     */
    var dialog: ProgressDialog ?= null
    /**
     * Created on the first network call and reused by both validarUsuario and datosUsuario.
     */
    var volleyRequestQueue: RequestQueue? = null
    /**
     * Login endpoint for validarUsuario. The parse-failure toast also shows this address.
     */
    val serverAPIURL : String = "https://inspeccion-api.example/appkotlin/validar_inspeccion.php"
    val TAG = "Datos Recuperados"

    /**
     * Order matters: recordarUsuario attaches the remember listener before iniciarCampos checks
     * that switch. If the switch was unchecked, that setChecked fires cambiar_estado(true) for the
     * name just filled in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnClick()
        recordarUsuario()
        iniciarCampos()
    }


    /**
     * Wires the login button; the views and helper are looked up once and captured by the
     * listener.
     */
    fun btnClick(){
        val btnLogin = findViewById<Button>(R.id.btnAceptar)
        val usrText = findViewById<EditText>(R.id.edtx_usuario)
        val passText = findViewById<EditText>(R.id.edt_clave)
        val enLinea = findViewById<Switch>(R.id.swEnLinea)
        // Scratch holder for cursor column indexes, reused across clicks.
        var indice = 0
        val util = Utilitario()

        btnLogin.setOnClickListener {

            // Online login needs both the switch on and a connection reported by
            // Utilitario.hayInternet; otherwise only a toast is shown.
            if(enLinea.isChecked){
                // verificamos que tenga enternet activo
                val conectado = util.hayInternet(this)
                if(conectado){
                    validarUsuario(usrText.text.toString(), passText.text.toString())
                }else{
                    util.MiToast(this,"NO DISPONE DE INTERNET")
                }
            }else{
                // llamamos al metdo para verificar datos en el dispositivo
                val dialog = ProgressDialog(this)
                dialog.setTitle("NOTES-APP")
                dialog.setMessage("Por Favor Espere...1")
                dialog.show()
                val dbHandler = NotesDbHelper(this, null)
                val regUsuario = dbHandler.validarUsuario(usrText.text.toString(), passText.text.toString())

                // The cursor must be moved to its first row before getString; a count of 0 means
                // no matching user.
                regUsuario.moveToFirst()

                if(regUsuario.count == 0){
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.txt_no_encontrado).toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    dialog.dismiss()
                }else{
                    // Copies _id and codigo from the first matching row into GlobalVariable before
                    // Menu starts.
                    indice = regUsuario.getColumnIndex("_id")
                    GlobalVariable.usuarioLog = regUsuario.getString(indice)
                    indice = regUsuario.getColumnIndex("codigo")
                    GlobalVariable.codNotes = regUsuario.getString(indice)

                    val ventanaMenu = Intent(applicationContext, Menu::class.java)
                    startActivity(ventanaMenu)
                    dialog.dismiss()
                }
                // The cursor is closed in both branches.
                regUsuario.close()
            }
        }
    }

    /**
     * BigInteger(1, bytes) treats the 16-byte digest as a positive number. %032x pads to 32 hex
     * digits, so a digest whose first byte is 0x00 still prints with its two leading zeros instead
     * of as 30 digits.
     */
    fun md5Hash(str: String): String {
        val md = MessageDigest.getInstance("MD5")
        val bytes = md.digest(str.toByteArray())
        val bigInt = BigInteger(1, bytes)
        return String.format("%032x", bigInt)
    }

    /**
     * Posts the typed credentials plus a derived hash. The result is reported only through toasts,
     * GlobalVariable, the local database and the Menu screen.
     */
    fun validarUsuario(usuario: String, clave: String){
        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)

        dialog = ProgressDialog.show(this, "NOTES-APP", "Por Favor Espere...", true)
        val parameters = HashMap<String, String>()
        parameters.put("usuario", usuario.toString())
        parameters.put("clave", clave.toString())
        // The hash input is prefix, user, password and suffix concatenated in that order; changing
        // the order or either constant changes the value sent.
        parameters.put("pass", md5Hash("SALT_PREFIX_PLACEHOLDER"+usuario+clave+"SALT_SUFFIX_PLACEHOLDER"))
        parameters.put("detalle", "detalle")


        // Volley delivers this callback on the main thread, so the toasts and database calls here
        // run on the UI thread.
        val strReq1 = object : StringRequest(Request.Method.POST, this.serverAPIURL, Response.Listener { response ->
            if (dialog != null) {
                dialog!!.dismiss()
            }
            try {
                // JSONObject throws on a non-JSON body and getString throws on a missing key; both
                // land in the catch below and show a connection toast.
                val responseObj = JSONObject(response)

                val info: String = responseObj.getString("info")
                val estado: String = responseObj.getString("estado")
                // Set before estado is checked, so a failed login still overwrites codNotes;
                // optString yields an empty string when the key is absent.
                GlobalVariable.codNotes = responseObj.optString("usuario")

                if(estado == "OK"){
                    val dbHandler = NotesDbHelper(this, null)
                    dbHandler.getWritableDatabase()
                    // Looks the user up by name only, so a row stored earlier with a different
                    // password still counts as existing.
                    val registro = dbHandler.buscarUsuario(usuario)//consultamos si existe el usuario

                    registro.moveToFirst()
                    Log.e("registro=", "contador de registros "+registro.count)
                    // VERIFICAMOS QUE EL USUARIO NO EXISTA
                    if(registro.count==0){
                        // toInt throws if the server code is not numeric; the catch below then
                        // reports it as a connection failure.
                        val usuReg = Usuario(0, usuario.toString(), clave.toString(), GlobalVariable.codNotes.toInt(), 0)

                        dbHandler.addUsuario(usuReg)

                        // Only first-time users trigger the data download; a user already stored
                        // locally goes straight to Menu.
                        datosUsuario(GlobalVariable.codNotes)
                    }
                    registro.close()

                    // Menu starts as soon as datosUsuario has queued its request, without waiting
                    // for its reply; table filling happens later in this activity's callback.
                    val ventanaMenu = Intent(applicationContext, Menu::class.java)
                    startActivity(ventanaMenu)

                }else{
                    Toast.makeText(this, info, Toast.LENGTH_LONG).show()
                }

            } catch (e: Exception) { // caught while parsing the response
                Log.e(TAG, "problem occurred")
                Toast.makeText(
                    this,
                    "NO SE PUDO CONECTAR CON EL SERVIDOR $serverAPIURL",
                    Toast.LENGTH_LONG
                ).show()
            }
        }, Response.ErrorListener { volleyError ->
            Log.e(
                TAG,
                "problem occurred, volley error: " + volleyError.message
            )
            if (dialog != null) {
                dialog!!.dismiss()
            }
            Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
        }) {
            // Volley form-encodes this map as the POST body.
            override fun getParams(): Map<String, String> {
                return parameters
            }

            // Sends no extra headers.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                return headers
            }
        }

        if (volleyRequestQueue != null) {
            volleyRequestQueue!!.add(strReq1)
        }
    }

    /**
     * Always returns an empty string; its real results are the inserts done by llenarTablas and
     * the toasts.
     */
    fun datosUsuario(codUsuario: String) : String{
        val serverAPIURL2 = "https://inspeccion-api.example/appkotlin/cargarInformacionInspeccion.php"

        Log.e("RESPUESTA", "url= "+serverAPIURL2)

        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)
        dialog = ProgressDialog.show(this, "NOTES-APP", "Por Favor Espere...3", true)

        val parameters = HashMap<String, String>()
        parameters.put("usuario", codUsuario.toString())
        // Unlike the login call, this hash wraps only the user code, not a password.
        parameters.put("pass", md5Hash("SALT_PREFIX_PLACEHOLDER"+codUsuario+"SALT_SUFFIX_PLACEHOLDER"))
        parameters.put("detalle", "deta..e")
        val strReq1 = object : StringRequest(Request.Method.POST, serverAPIURL2, Response.Listener { response ->

            Log.e("RESPUESTA", "response: "+response)

            try {
                val responseObj = JSONObject(response)
                val info: String = responseObj.getString("info")
                val estado: String = responseObj.getString("estado")

                // This endpoint signals success with "TRUE", while the login endpoint uses "OK".
                if(estado == "TRUE"){
                    Toast.makeText(this, "RECUPERANDO INFORMACIÓN", Toast.LENGTH_LONG).show()

                    // The raw body is passed on and parsed a second time by Gson into
                    // DatosUsuario.
                    llenarTablas(response.toString())
                    Toast.makeText(this, "REGISTROS COPIADOS CORRECETAMENTE", Toast.LENGTH_LONG).show()
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                }else{
                    Toast.makeText(this, info, Toast.LENGTH_LONG).show()
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                }

            } catch (e: java.lang.Exception) { // caught while parsing the response
                // Exceptions from llenarTablas, including database errors, also land here. Rows
                // inserted before the failure remain stored.
                Log.e("Error Datos Usuario", "Ocurrio un problema")

                e.printStackTrace()
                Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
        }, Response.ErrorListener { volleyError ->
            Log.e(
                TAG,
                "problem occurred, volley error: " + volleyError.message
            )
            if (dialog != null) {
                dialog!!.dismiss()
            }
            Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
        }) {
            override fun getParams(): Map<String, String> {
                return parameters
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                return headers
            }
        }

        if (volleyRequestQueue != null) {
            volleyRequestQueue!!.add(strReq1)
        }
        return ""
    }

    // ACA SE ALOJA EL LLENADO DE LA TABLAS
    fun llenarTablas(param: String){
        // Each section below is skipped when its list is null. A list of size 0 gives the empty
        // range 1..0, so nothing runs. Inserts happen only when the matching buscar call returns
        // "0".
        val gson = Gson()
        val datos = gson.fromJson(param, DatosUsuario::class.java)


        // RECORREMOS TIPO DE FALTAS
        val countTipoFaltas = datos.tipo_faltas?.size
        // The periodo lookup and insert sit inside this block, so they run only when tipo_faltas
        // is present.
        if(countTipoFaltas != null) {
            val dbHandler = NotesDbHelper(this, null)

            // Iterates with a 1-based counter and reads index i - 1: for size 3, i takes 1, 2 and
            // 3, reading elements 0, 1 and 2.
            for (i in 1..(countTipoFaltas)) {
                // A null codigo or nombre becomes the text "null" through toString.
                var codigo = datos.tipo_faltas?.get(i - 1)?.codigo.toString()
                var nombre = datos.tipo_faltas?.get(i - 1)?.nombre.toString()

                val tipoFaltas = TipoFaltaKot(codigo, nombre)
                val codRec = dbHandler.buscarTipoFalta(codigo)
                // A returned "0" means the code is not stored yet, so duplicates across repeated
                // downloads are skipped.
                if(codRec=="0"){
                    dbHandler.addTipoFalta(tipoFaltas)
                }

            }
            // llenamos el periodo
            if(datos.periodo == null){
                Toast.makeText(applicationContext, "EL USUARIO NO TIENE ASIGNADO CURSOS", Toast.LENGTH_SHORT).show()
                Log.e("Error", "***No se encontro un periodo, falta asignar cursos de inspeccion al usuario***")
            }
            // validamos que no exista el periodo que queremos guardar
            val codigo = dbHandler.buscarPeriodo(datos.periodo)
            // Adds the period only when buscarPeriodo reports "0".
            if(codigo == "0"){
                dbHandler.addPeriodo(datos.periodo)
            }
        }
        //  AGREGAR CURSOS
        val countCurso = datos.curso?.size
        if(countCurso != null) {
            // Same 1-based loop as above; each course is checked by codigo alone before insertion.
            for (i in 1..(countCurso)) {

                val codigo = datos.curso?.get(i - 1)?.codigo.toString()
                val nombre = datos.curso?.get(i - 1)?.nombre.toString()
                val paralelo = datos.curso?.get(i - 1)?.paralelo.toString()
                val orden = datos.curso?.get(i - 1)?.orden.toString()
                val horario = datos.curso?.get(i - 1)?.horario.toString()
                val cursoRec = CursoKot(codigo, nombre, paralelo, orden, horario)
                // llenamos tabla curso
                val dbHandler = NotesDbHelper(this, null)
                // validamos que no exista el curso que queremos guardar
                val codRec = dbHandler.buscarCurso(codigo)
                if (codRec == "0") {
                    dbHandler.addCurso(cursoRec)
                }
            }
        }
        //  AGREGAR QUIMESTRE
        val countQuimestre = datos.quimestre?.size
        if(countQuimestre != null) {
            // Quimestres are deduplicated by codigo, as the courses are.
            for (i in 1..(countQuimestre)) {

                val codigo = datos.quimestre?.get(i - 1)?.codigo.toString()
                val nombre = datos.quimestre?.get(i - 1)?.nombre.toString()
                val quimestreRec = QuimestreKot(codigo, nombre)
                // llenamos tabla quimestre
                val dbHandler = NotesDbHelper(this, null)
                // validamos que no exista el quimestre que queremos guardar
                val codRec = dbHandler.buscarQuimestre(codigo)
                if (codRec == "0") {
                    dbHandler.addQuimestre(quimestreRec)
                }
            }
        }
        //  AGREGAR PARCIAL
        val countParcial = datos.parcial?.size
        if(countParcial != null) {

            // Parciales follow the same lookup-then-insert rule.
            for (i in 1..(countParcial)) {

                val codigo = datos.parcial?.get(i - 1)?.codigo.toString()
                val nombre = datos.parcial?.get(i - 1)?.nombre.toString()
                val parcialRec = ParcialKot(codigo, nombre)
                // llenamos tabla parcial
                val dbHandler = NotesDbHelper(this, null)
                // validamos que no exista el parcial que queremos guardar
                val codRec = dbHandler.buscarParcial(codigo)
                if (codRec == "0") {
                    dbHandler.addParcial(parcialRec)
                }
            }
        }
        //  AGREGAR ALUMNOS
        val countAlumnos = datos.alumnos?.size
        if(countAlumnos != null) {
            // Each alumno's fields are converted with toString, so absent values are stored as
            // "null".
            for (i in 1..(countAlumnos)) {

                val codigo = datos.alumnos?.get(i - 1)?.codigo.toString()
                val no = datos.alumnos?.get(i - 1)?.no.toString()
                val nombre = datos.alumnos?.get(i - 1)?.nombre.toString()
                val curso = datos.alumnos?.get(i - 1)?.curso.toString()
                val estadoAl = datos.alumnos?.get(i - 1)?.estadoAl.toString()
                val alumnoRec = AlumnoKot(codigo, no, curso, nombre, estadoAl)
                // llenamos tabla alumno
                val dbHandler = NotesDbHelper(this, null)
                // validamos que no exista el alumno en el curso que queremos guardar
                val codRec = dbHandler.buscarAlumno(codigo, curso)
                // Students are matched on the pair of codigo and curso, so the same codigo in two
                // courses yields two rows.
                if (codRec == "0") {
                    dbHandler.addAlumno(alumnoRec)
                }
            }
        }

    } // fin llenar tablas

    // METODO PARA RECORDAR EL ULTIMO USUARIO
    private fun recordarUsuario(){
        // The listener is attached only if the layout has the swRecordar view.
        var rec = findViewById<Switch>(R.id.swRecordar)
        if(rec!= null){
            rec.setOnCheckedChangeListener{buttonView, isChecked ->
                cambiar_estado(isChecked)
            }
        }
    }

    /**
     * Saves the remember flag for the typed user name. An empty name only shows a toast and writes
     * nothing, even though the switch stays toggled.
     */
    private fun cambiar_estado(isChecked: Boolean){
        val usuario = findViewById<TextView>(R.id.edtx_usuario)
        val clave = findViewById<TextView>(R.id.edt_clave)
        val usuarioIng: CharSequence = usuario.text.toString()

        var estado: Boolean

        if(usuarioIng.toString()=="" || usuarioIng==null){
            Toast.makeText(applicationContext, "Debe ingresar un usuario", Toast.LENGTH_SHORT).show()
        }else{
            if(isChecked==true){
                estado = true
            }else {
                usuario.setText("")
                clave.setText("")
                estado = false
            }
            val dbHandler = NotesDbHelper(this, null)
            // Actualizamos el estado de recordar del usuario
            dbHandler.actualizarEstado(estado, usuarioIng.toString())
        }


    }

    /**
     * Fills the login fields from the remembered user returned by recRecordarUsuario, reading only
     * the first row.
     */
    private fun iniciarCampos(){
        val dbHandler = NotesDbHelper(this, null)
        val recRe = dbHandler.recRecordarUsuario()
        val usuario = findViewById<TextView>(R.id.edtx_usuario)
        val clave = findViewById<TextView>(R.id.edt_clave)
        val rec = findViewById<Switch>(R.id.swRecordar)
        val online = findViewById<Switch>(R.id.swEnLinea)
        recRe.moveToFirst()
        if(recRe.count > 0){
            var indiceCol = recRe.getColumnIndex("nombre")
            usuario.setText(recRe.getString(indiceCol))
            indiceCol = recRe.getColumnIndex("clave")
            clave.setText(recRe.getString(indiceCol))
            // Name and password are set before this call, so if the state changes, the remember
            // listener sees a non-empty name and writes true for it.
            rec.setChecked(true)
            // Forces the online switch off, so the next login uses the local check unless the user
            // switches it on.
            online.setChecked(false)
        }
        recRe.close()
    }

}
