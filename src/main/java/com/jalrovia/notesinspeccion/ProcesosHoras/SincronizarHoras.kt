/*
 * Keeps hour-based attendance records (late arrivals and absences) in step between the local
 * database helper and a remote HTTP service, using Volley form POSTs. All three network flows
 * share one request queue and one progress-dialog field, and each reports its outcome through
 * toasts. recAsistencia downloads records and merges them through llenarTablas, and enviarDatos
 * serializes the pending local records with Gson and posts them. The user-info button first calls
 * borrarDatos and, only when that returns true, downloads catalogs through datosUsuarioCargar,
 * which stores them with llenarTablasDatos. Each request carries an MD5 digest of the credentials
 * wrapped in fixed prefix and suffix strings, so the server can recompute it.
 */
package com.jalrovia.notesinspeccion.ProcesosHoras

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.jalrovia.notesinspeccion.GlobalVariable
import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.Utilitario
import com.jalrovia.notesinspeccion.horas.RegAsistencia
import com.jalrovia.notesinspeccion.objetos_carga.DatosUsuario
import com.jalrovia.notesinspeccion.objetos_carga.HoraClase
import com.jalrovia.notesinspeccion.objetos_carga.HorarioMateria
import com.jalrovia.notesinspeccion.objetos_carga.VistaMateria
import com.jalrovia.notesinspeccion.objetos_llenar.AlumnoKot
import com.jalrovia.notesinspeccion.objetos_llenar.CursoKot
import com.jalrovia.notesinspeccion.objetos_llenar.ParcialKot
import com.jalrovia.notesinspeccion.objetos_llenar.QuimestreKot
import com.jalrovia.notesinspeccion.objetos_llenar.TipoFaltaKot

import java.math.BigInteger
import java.security.MessageDigest

import org.json.JSONObject

/**
 * Activity whose whole behaviour starts from the buttons wired in click; no request runs until a
 * button is pressed.
 */
class SincronizarHoras : AppCompatActivity(){

    /**
     * Shared by every request flow: each flow assigns a new dialog here and its listeners dismiss
     * whatever this field holds at that moment.
     */
    var dialog: ProgressDialog? =null
    /**
     * Created on the first request through the elvis assignment and reused afterwards, so one
     * queue serves the activity.
     */
    var volleyRequestQueue: RequestQueue? = null
    val util = Utilitario()

    /**
     * Download endpoint for recAsistencia; datosUsuarioCargar uses its own local URL instead of
     * this field.
     */
    val serverAPIURL = "https://school-sync.example/appkotlin/sincronizar_asiste_horas.php"
    val TAG = "Datos Recuperados"

    /**
     * Upload endpoint used only by enviarDatos.
     */
    val servidor = "https://school-sync.example/appkotlin/subirArchivoFaltasHoras.php"




    /**
     * click must run after setContentView, because it looks up the buttons by id in the inflated
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sincronizar_horas)
        click()
    }

    /**
     * The signum 1 makes the BigInteger positive, and "%032x" pads with zeros to 32 hex digits, so
     * a digest whose first byte is 0x0a still renders as "0a…" rather than "a…".
     */
    fun md5Hash(str: String): String {
        val md: MessageDigest = MessageDigest.getInstance("MD5")
        val bigInt = BigInteger(1, md.digest(str.toByteArray(Charsets.UTF_8)))
        return String.format("%032x", bigInt)
    }
    /**
     * Reads the stored password for GlobalVariable.codNotes, posts the credentials and, when
     * estado is "OK", merges the returned "info" payload into the local attendance table.
     */
    fun recAsistencia(){

        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)
        //here I am displaying the progress Bar...
        dialog = ProgressDialog.show(this, "NOTES-APP",
            "Por Favor Espere...4", true)

        val parameters = HashMap<String, String>()
        //Para poder validar el usuario y clave desde el servidor.
        val db = NotesDbHelper(this, null)
        db.writableDatabase
        val buscar = db.buscarUsuarioCod(GlobalVariable.codNotes.toString())
        // A matching local user row is a precondition: with an empty cursor, getString(0) throws
        // before any request is queued.
        buscar.moveToFirst()
        val clave: String = buscar.getString(0)
        buscar.close()
        db.close()

        parameters["usuario"] = GlobalVariable.codNotes
        parameters["clave"] = clave
        parameters["tipo"]= "INSPECCION"
        // The hash joins codNotes and clave with "--" inside the fixed prefix and suffix, so the
        // server must rebuild exactly this string to compare.
        parameters["pass"] = md5Hash("<SALT_PREFIX>" + GlobalVariable.codNotes+"--"+clave+"<SALT_SUFFIX>")
        parameters["detalle"] = "deta..e"

        val strReq = object : StringRequest(
            Request.Method.POST, serverAPIURL,
            Response.Listener<String> { response ->
                Log.e(TAG, "response: " + response)

                try {

                    // A missing "info" or "estado" key, or a body that is not JSON, throws here
                    // and lands in the catch below, which shows the connection error toast.
                    val json = JSONObject(response)
                    val info = json.getString("info")
                    val estado = json.getString("estado")
                    if (estado == "OK") {
                        // "info" is itself a JSON document parsed by llenarTablas; exceptions
                        // thrown while merging are also caught by the surrounding try.
                        llenarTablas(info)
                        Toast.makeText(this,"REGISTROS COPIADOS CORRECTAMENTE",
                            Toast.LENGTH_LONG).show()

                    } else {

                        // When estado is anything but "OK", the server's "info" text is shown to
                        // the user as the message.
                        Toast.makeText(this, info, Toast.LENGTH_LONG).show()
                    }


                    // The dialog is dismissed only after the merge, so it stays visible while
                    // llenarTablas writes to the database.
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                } catch (e: Exception) {
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                    Log.e(TAG, "problem occurred")
                    e.printStackTrace()
                    Toast.makeText(this,"NO SE PUDO CONECTAR CON EL SERVIDOR" , Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { volleyError ->
                Log.e(TAG, "problem occurred, volley error: " + volleyError.message)
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
            }) {
            // Volley encodes this map as the form body of the POST.
            override fun getParams(): Map<String, String> {
                return parameters
            }

            // Returns an empty map, so the request adds no custom headers.
            override fun getHeaders(): Map<String, String> {
                val headers =
                    HashMap<String, String>()
                return headers
            }
        }

        volleyRequestQueue?.add(strReq)
    }

    private fun click (){
        val btnCargarCurso = findViewById<Button>(R.id.btnCopiarHoras)
        btnCargarCurso.setOnClickListener {
            //Acción del boton
            val intentAdd = Intent(applicationContext, SincronizarParciales::class.java)
            startActivity(intentAdd)
        }

        val btnEnviar = findViewById<Button>(R.id.btnEnviar)
        // Uploads the pending hour records through enviarDatos.
        btnEnviar.setOnClickListener {
            //Acción del boton
            enviarDatos()
        }

        val btnInfoUsuario = findViewById<Button>(R.id.btnInfoUsuario)
        btnInfoUsuario.setOnClickListener {
            //Acción del boton
            var validar= borrarDatos() //Boolean
            // A false result from borrarDatos blocks the catalog reload and shows the message
            // about records still pending upload.
            if(validar){
                datosUsuarioCargar(GlobalVariable.codNotes)
            }else{
                util.messagebox(this@SincronizarHoras, "Error",
                    "No se pudo cargar la información existen regitros pendientes de envío." )

            }
        }
    }



    /**
     * Upserts each downloaded record: every one is built with state "3" and looked up first; a
     * lookup codigo of "0" means not found, so it is inserted, and otherwise the existing row is
     * updated with the new tipo and state "3".
     */
    private fun llenarTablas(param: String) {
        val gson = Gson()
        val faltaJson : ArregloAtrasoFaltaH = gson.fromJson(param, ArregloAtrasoFaltaH::class.java)
        val cont : Int? = faltaJson.datos?.size

        val db = NotesDbHelper(this, null)
        // The range 0..cont-1 visits every index; for an empty list it is 0..-1 and writes
        // nothing, while a null datos makes cont!! throw, which the caller's catch turns into the
        // connection error toast.
        for (i in 0..cont!!-1) {

            val codigo= faltaJson.datos?.get(i)?.codigo.toString()
            val alumno= faltaJson.datos?.get(i)?.alumno.toString()
            val hora= faltaJson.datos?.get(i)?.hora.toString()
            val tipo= faltaJson.datos?.get(i)?.tipo.toString()
            val curso= faltaJson.datos?.get(i)?.curso.toString()
            val quimestre= faltaJson.datos?.get(i)?.quimestre.toString()
            val parcial= faltaJson.datos?.get(i)?.parcial.toString()
            val fecha= faltaJson.datos?.get(i)?.fechaAsist.toString()
            // fecha and fechaR both take fechaAsist, so the two date fields of RegAsistencia
            // always match on download.
            val fechaR= faltaJson.datos?.get(i)?.fechaAsist.toString()
            val regAsistencia = RegAsistencia(codigo, alumno,hora, tipo, curso, fecha, fechaR, quimestre, parcial, "3")

            // The whole RegAsistencia is passed for the lookup, so the matching criteria are those
            // of buscarAsistenciaHora.
            val validar = db.buscarAsistenciaHora(regAsistencia)
            if (validar.codigo=="0"){
                db.addHoraAsist(regAsistencia)
            }else{
                db.actEstadoAtrasoFaltaHora(validar.codigo.toString(),tipo,"3")
            }

        }

    }
    /**
     * Returns the Gson serialization of whatever recAtrasoFaltaCargaHoras yields; enviarDatos
     * sends this string as the "detalle" field.
     */
    fun datos(): String{
        val db = NotesDbHelper(this, null)
        //Recupero los registros pendientes de la tabla
        val registros = db.recAtrasoFaltaCargaHoras()
        val gson = Gson()

        return gson.toJson(registros)
    }

    fun enviarDatos(){
        //here I am displaying the progress Bar...
        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)
        dialog = ProgressDialog.show(this, "NOTES-APP",
            "Por Favor Espere...5", true)
        //Parámetros para el envío de información al servidor.
        val parameters = java.util.HashMap<String, String>()
        // Sends usuarioLog and codNotes as separate fields, and both also feed the hash below.
        parameters["usuLog"] = GlobalVariable.usuarioLog

        parameters["codNotes"] = GlobalVariable.codNotes

        // Unlike recAsistencia, codNotes and usuarioLog are concatenated with no separator before
        // the prefix and suffix are added.
        parameters["pass"] = md5Hash("<SALT_PREFIX>" + GlobalVariable.codNotes+ GlobalVariable.usuarioLog + "<SALT_SUFFIX>")

        // datos() runs before the request is queued, so the uploaded payload is a snapshot of the
        // pending records at click time.
        parameters["detalle"] = datos()
        val strReq = object : StringRequest(
            Request.Method.POST, servidor,
            Response.Listener<String> { response ->
                Log.e("Datos recibidos", "response: " + response)
                // The dialog is dismissed before parsing, so it closes even if the response cannot
                // be parsed.
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                try {
                    //Conversión de string a Json
                    val json = JSONObject(response)
                    // org.json getBoolean accepts a JSON boolean or the strings "true"/"false";
                    // any other value throws and goes to the catch.
                    val estado = json.getBoolean("estado")
                    val mensaje = json.getString("mensaje")

                    // The local state changes only when the server reports success; on false the
                    // records are left as they are and the server's mensaje is still shown.
                    if (estado) {
                        val db = NotesDbHelper(this, null)
                        db.sincEstadoAtrasoFaltaHoras()

                    }
                    Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show()

                } catch (e: Exception) {

                    Log.e(TAG, "problem occurred")
                    e.printStackTrace()
                    Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG)
                        .show()
                }
            },
            Response.ErrorListener { volleyError ->
                Log.e(TAG, "problem occurred, volley error: " + volleyError.message)
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
            }) {
            // Same form-body mechanism as recAsistencia, with the payload produced by datos().
            override fun getParams(): Map<String, String?> {
                return parameters
            }

            override fun getHeaders(): Map<String, String> {
                val headers =
                    HashMap<String, String>()
                return headers
            }
        }
        volleyRequestQueue?.add(strReq)

    }
    /**
     * The request completes asynchronously, so the empty string returned at the end carries no
     * data; the results reach the database only through the listener.
     */
    fun datosUsuarioCargar(codUsuario: String):String{
        val serverAPIURL="https://school-sync.example/appkotlin/cargarInformacionInspeccion.php"
        volleyRequestQueue=volleyRequestQueue ?: Volley.newRequestQueue(this)
        //here I am displaying the progress Bar...
        dialog = ProgressDialog.show(this, "NOTES-APP",
            "Por Favor Espere...6", true)

        //Parámetros para el envío de información al servidor.
        val parameters = java.util.HashMap<String, String>()
        parameters["usuario"] = codUsuario
        // Here the hash covers only codUsuario inside the fixed prefix and suffix.
        parameters["pass"] = md5Hash("<SALT_PREFIX>" + codUsuario + "<SALT_SUFFIX>")
        parameters["detalle"] = "detalle"

        val strReq = object : StringRequest(
            Request.Method.POST, serverAPIURL,
            Response.Listener<String> { response ->
                try {


                    //Conversión de string a Json
                    val json = JSONObject(response)
                    val informacion = json.getString("estado")
                    // Only the exact string "TRUE" triggers loading; any other estado just closes
                    // the dialog, with no toast.
                    if(informacion=="TRUE"){
                        Toast.makeText(this,"RECUPERANDO INFORMACIÓN",
                            Toast.LENGTH_LONG).show()
                        // The whole response is passed because DatosUsuario maps its top-level
                        // keys, such as tipo_faltas, curso and alumnos.
                        llenarTablasDatos(response.toString())
                        Toast.makeText(this,"REGISTROS COPIADOS CORRECETAMENTE",
                            Toast.LENGTH_LONG).show()
                        // Dismissed after llenarTablasDatos returns, so the dialog covers the time
                        // spent writing to the database.
                        if (dialog!= null) {
                            dialog!!.dismiss()
                        }

                    } else if (dialog != null) {
                        dialog!!.dismiss()
                    }

                } catch (e: Exception) {

                    Log.e(TAG, "problem occurred")
                    e.printStackTrace()
                    Toast.makeText(this,
                        "NO SE PUDO CONECTAR CON EL SERVIDOR...." ,
                        Toast.LENGTH_LONG).show()
                    if (dialog!= null) {
                        dialog!!.dismiss()
                    }
                }
            },
            Response.ErrorListener { volleyError ->
                Log.e(TAG, "problem occurred, volley error: " + volleyError.message)
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                return parameters
            }

            override fun getHeaders(): Map<String, String> {
                val headers =
                    HashMap<String, String>()
                return headers
            }
        }

        volleyRequestQueue?.add(strReq)

        return ""
    }
    //Método para llenar las tablas de datos usando la información decargada del servidor
    fun llenarTablasDatos(param: String) {
        //Se instancia en la libreria Gson
        val gson = Gson()
        //Se extrae los registros en base al objeto Json recibido
        val datos: DatosUsuario = gson.fromJson(param, DatosUsuario::class.java)

        //Tipo de faltas
        val contT : Int? = datos.tipo_faltas?.size
        // The period is stored inside this block, so when tipo_faltas is absent, datos.periodo is
        // not written either.
        if (contT != null) {

            val db = NotesDbHelper(this, null)
            // With contT of 0, the range 1..0 is empty and nothing is read or inserted.
            for (i in 1..contT) {


                val codigoT = datos.tipo_faltas?.get(i-1)?.codigo.toString()
                val nombre = datos.tipo_faltas?.get(i-1)?.nombre.toString()

                val tipoFaltasKot = TipoFaltaKot(codigoT, nombre)
                val validar = db.buscarTipoFalta(codigoT)
                if (validar=="0"){
                    db.addTipoFalta(tipoFaltasKot)

                }

            }


            val validarPeriodo = db.buscarPeriodo(datos.periodo)
            if (validarPeriodo=="0"){
                db.addPeriodo(datos.periodo)

            }
        }

        //Cursos de materia para usuario docentes.
        val cont1 = datos.curso?.size
        if (cont1 != null) {
            for (i in 1..cont1) {

                val codigo = datos.curso?.get(i-1)?.codigo.toString()
                val nombre = datos.curso?.get(i-1)?.nombre.toString()
                val paralelo = datos.curso?.get(i-1)?.paralelo.toString()
                val orden = datos.curso?.get(i-1)?.orden.toString()
                val horario = datos.curso?.get(i-1)?.horario.toString()


                val admCurso = CursoKot(codigo, nombre, paralelo, orden, horario)
                // A new NotesDbHelper is created on each iteration, here and in the loops below.
                val db = NotesDbHelper(this, null)
                val validar= db.buscarCurso(codigo)
                if (validar=="0"){
                    db.addCurso(admCurso)
                }
            }
        }

        //Recorremos los registros de la tabla quimestre
        val cont2 = datos.quimestre?.size
        if (cont2 != null) {
            for (i in 1..cont2) {


                val codigo= datos.quimestre?.get(i-1)?.codigo.toString()
                val nombre= datos.quimestre?.get(i-1)?.nombre.toString()


                val quimestre = QuimestreKot(codigo,nombre)

                val db = NotesDbHelper(this, null)
                val validar = db.buscarQuimestre(codigo)
                if (validar=="0"){
                    //Agrega el registro a la tabla quimestre
                    db.addQuimestre(quimestre)
                }
            }
        }

        //Recorremos los registros de la tabla parcial
        val cont3 = datos.parcial?.size
        if (cont3 != null) {

            for (i in 1..cont3) {


                val codigo= datos.parcial?.get(i-1)?.codigo.toString()
                val nombre= datos.parcial?.get(i-1)?.nombre.toString()


                val parcial = ParcialKot(codigo,nombre)
                val db = NotesDbHelper(this, null)
                val validar = db.buscarParcial(codigo)
                if (validar=="0"){
                    db.addParcial(parcial)
                }

            }
        }
        //Recorremos los registros de la tabla lista
        val cont4 = datos.alumnos?.size
        if (cont4 != null) {

            for (i in 1..cont4) {
                val codigo = datos.alumnos?.get(i-1)?.codigo.toString()
                val no = datos.alumnos?.get(i-1)?.no.toString()
                val nombre = datos.alumnos?.get(i-1)?.nombre.toString()
                val curso = datos.alumnos?.get(i-1)?.curso.toString()
                val estadoAl = datos.alumnos?.get(i-1)?.estadoAl.toString()


                val alumno = AlumnoKot(codigo,no, curso, nombre, estadoAl)
                val db = NotesDbHelper(this, null)
                // Students are matched by both codigo and curso, so the same codigo in two courses
                // produces two rows.
                val validar = db.buscarAlumno(codigo, curso)
                if (validar=="0"){
                    db.addAlumno(alumno)
                }
            }
        }
        //Recorremos los registros de la tabla hora_clase
        val cont5 = datos.hora_clase?.size ?: 0

        for (i in 1..cont5) {
            val codigo = datos.hora_clase?.get(i-1)?.codigo.toString()
            val jornada = datos.hora_clase?.get(i-1)?.jornada.toString()
            val ciclo = datos.hora_clase?.get(i-1)?.ciclo.toString()
            val estado = datos.hora_clase?.get(i-1)?.estado.toString()
            val hora_i = datos.hora_clase?.get(i-1)?.hora_i.toString()
            val hora_f = datos.hora_clase?.get(i-1)?.hora_f.toString()


            val horaC = HoraClase(codigo,jornada, ciclo, estado, hora_i, hora_f)
            val db = NotesDbHelper(this, null)
            // For hora_clase, vista_materia and horario_materia, the whole object is passed, so
            // the helper decides which fields count as a match.
            val validar = db.buscarHoraClase(horaC)
            if (validar=="0"){
                db.addHoraClase(horaC)
            }
        }

        //Recorremos los registros de la tabla vima
        val cont6 = datos.vista_materia?.size
        if (cont6 != null) {

            for (i in 1..cont6) {
                val codigo = datos.vista_materia?.get(i-1)?.codigo.toString()
                val curso = datos.vista_materia?.get(i-1)?.curso.toString()
                val tipo = datos.vista_materia?.get(i-1)?.tipo.toString()
                val nombre = datos.vista_materia?.get(i-1)?.nombre.toString()


                val vistaMateria = VistaMateria(codigo,curso, tipo, nombre)
                val db = NotesDbHelper(this, null)
                val validar = db.buscarVistaMateria(vistaMateria)
                if (validar=="0"){
                    db.addVistaMateria(vistaMateria)
                }
            }
        }

        //Recorremos los registros de la tabla horario para la materia solo docente
        val cont7 = datos.horario_materia?.size
        if (cont7 != null) {

            for (i in 1..cont7) {
                val codigo = datos.horario_materia?.get(i-1)?.codigo.toString()
                val dia = datos.horario_materia?.get(i-1)?.dia.toString()
                val hora = datos.horario_materia?.get(i-1)?.hora.toString()
                val vima = datos.horario_materia?.get(i-1)?.vima.toString()


                val horarioMateria = HorarioMateria(codigo,dia, hora, vima)
                val db = NotesDbHelper(this, null)
                val validar = db.buscarHorarioMateria(horarioMateria)
                if (validar=="0"){
                    db.addHorarioMateria(horarioMateria)
                }
            }
        }
    }


    /**
     * Returns borrarInfo's result unchanged, after printing it to standard output; the user-info
     * button uses it to decide whether to reload the catalogs.
     */
    fun borrarDatos():Boolean{
        val db=NotesDbHelper(this,null)
        val verificacion= db.borrarInfo()
        val text= "************* borrar datos **************${verificacion}"
        println(text)
        return verificacion
    }

}
