/*
 * Runs a menu screen with four buttons: one uploads the rows returned by recAtrasoFaltaCarga to a
 * server, one downloads the user's data and rebuilds local tables from it, one opens
 * SincronizarAsistenciaDias, and one clears stored data. Both network actions share one lazily
 * created Volley queue and one progress-dialog field. Each shows the dialog, queues a form-encoded
 * POST that carries a user code and an MD5 of that code wrapped in fixed text, and dismisses the
 * dialog in its response or error listener. A download writes to the database only after a "TRUE"
 * status, first clearing through borrarDatos and then inserting section by section in
 * llenarTablasDatos.
 */
package com.jalrovia.notesinspeccion.procesosDias

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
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
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.Utilitario
import com.jalrovia.notesinspeccion.objetos_carga.DatosUsuario
import com.jalrovia.notesinspeccion.objetos_llenar.AlumnoKot
import com.jalrovia.notesinspeccion.objetos_llenar.AtrasoFaltaKot
import com.jalrovia.notesinspeccion.objetos_llenar.CursoKot
import com.jalrovia.notesinspeccion.objetos_llenar.ParcialKot
import com.jalrovia.notesinspeccion.objetos_llenar.QuimestreKot
import com.jalrovia.notesinspeccion.objetos_llenar.TipoFaltaKot
import com.jalrovia.notesinspeccion.objetos_carga.HoraClase
import com.jalrovia.notesinspeccion.objetos_carga.HorarioMateria
import com.jalrovia.notesinspeccion.objetos_carga.VistaMateria

import java.math.BigInteger
import java.security.MessageDigest

import org.json.JSONObject

/**
 * The activity itself keeps no data between calls besides the dialog and queue fields; everything
 * else is read from GlobalVariable or the database at the moment of use.
 */
class MenuProcDias : AppCompatActivity() {
    /**
     * Holds the dialog shown by the latest network call; a second call overwrites the reference,
     * and the listeners dismiss whichever dialog the field points to when they run.
     */
    var dialog: ProgressDialog? = null
    /**
     * Stays null until the first send from either enviarDatos or datosUsuarioCargar, which creates
     * it; both methods then reuse the same queue.
     */
    var volleyRequestQueue: RequestQueue? = null

    //--------------------------------ENVÍO DE DATOS---------------------------------------------------------------
    val serverAPIURL = "https://school-api.example/appkotlin/subirArchivoFaltas.php"

    /**
     * Tag used by every Log.e call in this activity.
     */
    val TAG = "Handy Opinion Tutorials"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the f* calls below, because each one looks up its button
        // with findViewById and would get null without it.
        setContentView(R.layout.activity_menu_proc_dias)
        fClick()
        fDatosUsuario()
        fSincronizarDias()
        fBotonBorrar()
    }

    /**
     * BigInteger(1, ...) reads the 16 digest bytes as a positive number, and toString(16) drops
     * leading zeros, so padStart restores the fixed 32-character width; a digest starting with
     * byte 0x0a would print as 31 characters beginning "a" and is padded back to "0a...".
     */
    fun md5Hash(str: String): String {
        val md = MessageDigest.getInstance("MD5")
        return BigInteger(1, md.digest(str.toByteArray())).toString(16).padStart(32, '0')
    }

    /**
     * Only navigation: the click starts SincronizarAsistenciaDias from the application context and
     * passes no extras.
     */
    private fun fSincronizarDias() {
        val btnSincronizar = findViewById<Button>(R.id.btnSincronizarDias)
        btnSincronizar.setOnClickListener {
            val intentAdd = Intent(applicationContext, SincronizarAsistenciaDias::class.java)
            this.startActivity(intentAdd)
        }


    }

    private fun fClick() {
        val btnCargar = findViewById<Button>(R.id.btnEnviaAsistencia)
        btnCargar.setOnClickListener {
            //  ENVIAR DATOS AL SERVIDOR
            enviarDatos()


        }
    }


    /**
     * Serializes the pending rows from recAtrasoFaltaCarga into a JSON array string; with no rows
     * Gson yields "[]". It builds the same text that enviarDatos builds inline for the "detalle"
     * field.
     */
    fun datos(): String {
        val cadenaJson: String
        val datosReg = ArrayList<AtrasoFaltaKot>()
        val dbHandler = NotesDbHelper(this, null)
        datosReg.addAll(dbHandler.recAtrasoFaltaCarga())
        val gson = Gson()
        cadenaJson = gson.toJson(datosReg)
        return cadenaJson
    }


    /**
     * Uploads every row returned by recAtrasoFaltaCarga. On a "true" status it calls
     * sincEstadoAtrasoFalta so the local rows are updated after the server accepts them. Volley
     * delivers both listeners on the main thread, so the Toasts and database calls inside them run
     * there.
     */
    fun enviarDatos() {
        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)
        dialog = ProgressDialog.show(
            this,
            "NOTES-APP",
            "Por Favor Espere...6",
            true
        )
        val parameters = HashMap<String, String>()
        // The user login and code come from GlobalVariable at the moment of the click, so they
        // must be set before this button is used.
        parameters.put("usuLog", GlobalVariable.usuarioLog)
        parameters.put("codNotes", GlobalVariable.codNotes)
        // The "pass" value is the MD5 of fixed text, the code, the login and more fixed text, in
        // that order; changing the order or the hash changes the value sent.
        parameters.put(
            "pass",
            md5Hash("<SALT_PREFIX>" + GlobalVariable.codNotes + GlobalVariable.usuarioLog + "<SALT_SUFFIX>")
        )

        val cadena: String
        val dbHandler = NotesDbHelper(this, null)
        val datosReg: ArrayList<AtrasoFaltaKot> = dbHandler.recAtrasoFaltaCarga()
        val gson = Gson()
        cadena = gson.toJson(datosReg)
        // "detalle" carries the whole list as one JSON string inside the form, so the payload
        // grows with the number of pending rows.
        parameters.put("detalle", cadena)
        val strReq: StringRequest =
            object : StringRequest(Request.Method.POST, serverAPIURL, Response.Listener { response ->
                Log.e(TAG, "response: $response")
                // The dialog is dismissed before parsing, so it closes even when the body is not
                // valid JSON and the catch branch runs.
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                try {
                    var estado = ""
                    var mensaje = ""
                    var codigo = 0
                    // getBoolean, getInt and getString throw when a key is missing or has the
                    // wrong type; that lands in the catch below and shows the connection-failure
                    // Toast.
                    val response1 = JSONObject(response)
                    estado = response1.getBoolean("estado").toString()
                    codigo = response1.getInt("codigo")
                    mensaje = response1.getString("mensaje")

                    // getBoolean(...).toString() yields exactly "true" or "false", so this branch
                    // runs only for a true status.
                    if (estado == "true") {
                        val dbHandler = NotesDbHelper(this, null)
                        dbHandler.sincEstadoAtrasoFalta()
                    }


                    // The server's message is shown for both true and false statuses; only the
                    // database update depends on the status.
                    Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Log.e(TAG, "problem occurred")
                    e.printStackTrace()
                    // Parsing failures show the same text as network failures, so the Toast alone
                    // does not tell them apart; the log holds the stack trace.
                    Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR....", Toast.LENGTH_LONG)
                        .show()

                }
            }, Response.ErrorListener { volleyError ->
                Log.e(
                    TAG,
                    "problem occurred, volley error: " + volleyError.message
                )
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                // Network errors and HTTP error statuses both end here, with no database change.
                Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR....", Toast.LENGTH_LONG).show()
            }) {
                // Volley form-encodes this map as the POST body, so every value must be a String.
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    return parameters
                }

                // No extra headers are added; Volley's own defaults apply.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    return headers
                }
            }
        // The queue was assigned at the top of the method, so this check always passes; the
        // request is then sent asynchronously and the method returns at once.
        if (volleyRequestQueue != null) {
            volleyRequestQueue!!.add(strReq)
        }
    }

    private fun fDatosUsuario() {
        val btnCargar = findViewById<Button>(R.id.btnDatosUsuario)
        btnCargar.setOnClickListener {
            // The current user code from GlobalVariable is read at click time and passed as the
            // user to load.
            datosUsuarioCargar(GlobalVariable.codNotes)
        }


    }

    /**
     * Always returns "" right after queuing, because the response arrives later in the listener;
     * callers cannot get the server data from the return value.
     */
    fun datosUsuarioCargar(codUsuario: String): String {
        val serverAPIURL = "https://school-api.example/appkotlin/cargarInformacionInspeccion.php"

        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)
        dialog = ProgressDialog.show(
            this,
            "NOTES-APP",
            "Por Favor Espere...7",
            true
        )
        val parameters = HashMap<String, String>()
        parameters.put("usuario", codUsuario)
        // Here the hash wraps only the user code, unlike the upload, which also includes the
        // login.
        parameters.put("pass", md5Hash("<SALT_PREFIX>" + codUsuario + "<SALT_SUFFIX>"))
        // "detalle" is sent as fixed text.
        parameters.put("detalle", "detalle")

        val strReq: StringRequest =
            object : StringRequest(Request.Method.POST, serverAPIURL, Response.Listener { response ->
                try {
                    var estado = ""
                    // Unlike the upload, "estado" is read as a string and compared
                    // case-sensitively, so only the exact text "TRUE" starts the refill; "true"
                    // falls through to the silent branch.
                    estado = JSONObject(response).getString("estado")

                    if (estado == "TRUE") {

                        Toast.makeText(this, "RECUPERANDO INFORMACIÓN", Toast.LENGTH_LONG).show()
                        // Local data is cleared before the fill; the Boolean from borrarDatos is
                        // not checked, so llenarTablasDatos runs whatever it returns.
                        borrarDatos()
                        // The whole response body is handed over, and Gson maps its sections onto
                        // DatosUsuario.
                        llenarTablasDatos(response.toString())
                        Toast.makeText(this,"REGISTROS COPIADOS CORRECETAMENTE",Toast.LENGTH_LONG).show()
                        // On the success path the dialog is dismissed only after all inserts
                        // finish, so it stays up while the tables are written on the main thread.
                        if(dialog!=null){
                            dialog!!.dismiss()
                        }

                    } else {
                        // A status other than "TRUE" closes the dialog without any message and
                        // leaves the database untouched.
                        if(dialog!=null){
                            dialog!!.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Ocurrio un problema" + e)
                    e.printStackTrace()
                    // Any exception from parsing or from the database writes in the success branch
                    // ends here, after whatever inserts already ran.
                    Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR....", Toast.LENGTH_LONG)
                        .show()
                    if(dialog!=null){
                        dialog!!.dismiss()
                    }
                }
            }, Response.ErrorListener { volleyError ->
                Log.e(
                    TAG,
                    "problem occurred, volley error: " + volleyError.message
                )
                if(dialog!=null){
                    dialog!!.dismiss()
                }
                Toast.makeText(this, "NO SE PUDO CONECTAR CON EL SERVIDOR....", Toast.LENGTH_LONG).show()
            }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    return parameters
                }

                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    return headers
                }
            }
        if (volleyRequestQueue != null) {
            volleyRequestQueue!!.add(strReq)
        }

        return ""
    }

    /**
     * Fills each local table from the parsed response, one section at a time in a fixed order.
     * Every section follows the same pattern: skip when its list is null, then for each element
     * build an object, look it up, and insert only when the lookup returns "0".
     */
    fun llenarTablasDatos(param: String) {

        val gson = Gson()
        // Sections absent from the JSON become null lists and are skipped by the size checks
        // below.
        val datos: DatosUsuario = gson.fromJson(param, DatosUsuario::class.java)
        var codigo = ""
        var nombre = ""
        var paralelo = ""
        var orden = ""
        var horario = ""
        var contador: Int?
        var codRec: String? = ""

        //  TIPO DE FALTAS
        //------------- VARIABLES DE TIPO FALTAS--------------------------------------
        var codigo1 = ""
        var nombre1 = ""
        //---------------INICIo LLENADO DE TABLAS-----------------------------------------
        //------------------llenado tabla Tipo de Faltas  ----------------------------

        contador = datos.tipo_faltas?.size
        if (contador != null) {
            val dbHandler = NotesDbHelper(this, null)
            // The loop runs 1..size and reads get(i - 1); for a list of 3, i takes 1, 2 and 3 and
            // reads indexes 0, 1 and 2. An empty list gives an empty range and no iterations.
            for (i in 1..contador) {
                // toString() on a null field gives the text "null", which is what gets stored when
                // a field is missing in the JSON.
                codigo1 = datos?.tipo_faltas?.get(i - 1)?.codigo.toString()
                nombre1 = datos?.tipo_faltas?.get(i - 1)?.nombre.toString()
                val tipoFaltas = TipoFaltaKot(codigo1, nombre1)

                val dbHandler1 = NotesDbHelper(this, null)
                // A new NotesDbHelper is built on each iteration, while dbHandler from before the
                // loop is used only for the period below.
                codRec = dbHandler1.buscarTipoFalta(codigo1)

                // Only the exact "0" from the lookup triggers an insert; any other answer leaves
                // the table unchanged for that code.
                if (codRec == "0") {
                    dbHandler1.addTipoFalta(tipoFaltas)
                }

            }//FIN FOR FALTA

            // --------------------------período (solo si llegaron tipos de falta) -----------------------------------------
            val codigoPeriodo = dbHandler.buscarPeriodo(datos.periodo)

            if (codigoPeriodo == "0") {
                dbHandler.addPeriodo(datos.periodo)
            }
        }

        //  ---------------------fin tipo de faltas-------------------------


        // --------------------------inicio curso --------------------------------------------------------------------------
        //------------------------VARIABLES CURSOS-----------------------------------------------------------------------------
        contador = datos.curso?.size

        if (contador != null) {
            for (i in 1..contador) {
                codigo = datos?.curso?.get(i - 1)?.codigo.toString()
                nombre = datos?.curso?.get(i - 1)?.nombre.toString()
                paralelo = datos?.curso?.get(i - 1)?.paralelo.toString()
                orden = datos?.curso?.get(i - 1)?.orden.toString()
                horario = datos?.curso?.get(i - 1)?.horario.toString()
                val curso1 = CursoKot(codigo, nombre, paralelo, orden, horario)

                val dbHandler1 = NotesDbHelper(this, null)
                // Courses are looked up by code alone, so two entries with the same code and
                // different parallels get the same lookup.
                codRec = dbHandler1.buscarCurso(codigo)

                if (codRec == "0") {
                    dbHandler1.addCurso(curso1)
                }

            }//FIN FOR CURSO
        }
        //------------------------FIN VARIABLES CURSOS-----------------------------------------------------------------------------
        // --------------------------fin curso --------------------------------------------------------------------------


        //------------------------INICIO QUIMESTRE-----------------------------------------------------------------------------

        //------------------------VARIABLES QUIMESTRE-----------------------------------------------------------------------------
        var codigo2 = ""
        var nombre2 = ""
        contador = datos.quimestre?.size

        if (contador != null) {
            for (i in 1..contador) {
                codigo2 = datos?.quimestre?.get(i - 1)?.codigo.toString()
                nombre2 = datos?.quimestre?.get(i - 1)?.nombre.toString()

                val quimestre = QuimestreKot(codigo2, nombre2)

                val dbHandler1 = NotesDbHelper(this, null)
                // Quarter rows use the same code-only lookup as types and courses.
                codRec = dbHandler1.buscarQuimestre(codigo2)

                if (codRec == "0") {
                    dbHandler1.addQuimestre(quimestre)
                }

            }//FIN FOR QUIMESTRE
        }
        //------------------------FIN VARIABLES QUIMESTRE -----------------------------------------------------------------------------
        // --------------------------fin quimestre --------------------------------------------------------------------------

        //------------------------INICIO PARCIAL-----------------------------------------------------------------------------


        //------------------------VARIABLES PARCIAL-----------------------------------------------------------------------------
        contador = datos.parcial?.size
        if (contador != null) {
            for (i in 1..contador) {
                codigo2 = datos?.parcial?.get(i - 1)?.codigo.toString()
                nombre2 = datos?.parcial?.get(i - 1)?.nombre.toString()

                val parcial1 = ParcialKot(codigo2, nombre2)
                val dbHandler1 = NotesDbHelper(this, null)
                // Partial entries reuse codigo2 and nombre2 from the quarter section, which are
                // overwritten on each iteration.
                codRec = dbHandler1.buscarParcial(codigo2)

                if (codRec == "0") {
                    dbHandler1.addParcial(parcial1)
                }

            }//fin for parcial
        }

        //------------------------FIN VARIABLES PARCIAL-----------------------------------------------------------------------------
        // --------------------------fin PARCIAL --------------------------------------------------------------------------
        //------------------------INICIO Alumno-----------------------------------------------------------------------------

        //------------------------VARIABLES Alumno-----------------------------------------------------------------------------
        var no = ""
        var curso = ""
        var estadoAl = ""
        contador = datos.alumnos?.size
        if (contador != null) {
            for (i in 1..contador) {
                codigo2 = datos?.alumnos?.get(i - 1)?.codigo.toString()
                no = datos?.alumnos?.get(i - 1)?.no.toString()
                nombre2 = datos?.alumnos?.get(i - 1)?.nombre.toString()
                curso = datos?.alumnos?.get(i - 1)?.curso.toString()
                estadoAl = datos?.alumnos?.get(i - 1)?.estadoAl.toString()

                val alumno = AlumnoKot(codigo2, no, curso, nombre2, estadoAl)

                val dbHandler1 = NotesDbHelper(this, null)
                // Students are looked up by code together with course, so the same code under two
                // courses can be inserted twice.
                codRec = dbHandler1.buscarAlumno(codigo2, curso)

                if (codRec == "0") {
                    dbHandler1.addAlumno(alumno)
                }

            }//fin for alumnos
        }//fin if en alumnos

        //------------------------FIN VARIABLES ALUMNOS-----------------------------------------------------------------------------
        // --------------------------fin ALUMNOS --------------------------------------------------------------------------
        //------------------------INICIO Hora Clase-----------------------------------------------------------------------------

        //------------------------VARIABLES Hora-----------------------------------------------------------------------------
        var jornada = ""
        var ciclo = ""
        var estado = ""
        var hora_i = ""
        var hora_f = ""
        // Unlike the other sections, a null list becomes 0 here instead of being skipped by a null
        // check; 1..0 is an empty range, so the outcome is the same.
        contador = datos.hora_clase?.size ?: 0
        for (i in 1..contador) {
            codigo2 = datos?.hora_clase?.get(i - 1)?.codigo.toString()
            jornada = datos?.hora_clase?.get(i - 1)?.jornada.toString()
            ciclo = datos?.hora_clase?.get(i - 1)?.ciclo.toString()
            estado = datos?.hora_clase?.get(i - 1)?.estado.toString()
            hora_i = datos?.hora_clase?.get(i - 1)?.hora_i.toString()
            hora_f = datos?.hora_clase?.get(i - 1)?.hora_f.toString()

            val hora_clase = HoraClase(codigo2, jornada, ciclo, estado, hora_i, hora_f)

            val dbHandler1 = NotesDbHelper(this, null)
            // This lookup receives the whole HoraClase object instead of just a code.
            codRec = dbHandler1.buscarHoraClase(hora_clase)

            if (codRec == "0") {
                dbHandler1.addHoraClase(hora_clase)
            }

        }

        //------------------------FIN VARIABLES Hora Clase-----------------------------------------------------------------------------
        // --------------------------fin Hora Clase --------------------------------------------------------------------------
        //------------------------INICIO Vista de Materiaa-----------------------------------------------------------------------------

        //------------------------VARIABLES Vistas-----------------------------------------------------------------------------
        var tipo = ""
        contador = datos.vista_materia?.size
        if (contador != null) {
            for (i in 1..contador) {
                codigo2 = datos?.vista_materia?.get(i - 1)?.codigo.toString()
                curso = datos?.vista_materia?.get(i - 1)?.curso.toString()
                tipo = datos?.vista_materia?.get(i - 1)?.tipo.toString()
                nombre = datos?.vista_materia?.get(i - 1)?.nombre.toString()

                val vista_materia = VistaMateria(codigo2, curso, tipo, nombre)

                val dbHandler1 = NotesDbHelper(this, null)
                // The whole VistaMateria object is passed to the lookup, as with hour rows.
                codRec = dbHandler1.buscarVistaMateria(vista_materia)

                if (codRec == "0") {
                    dbHandler1.addVistaMateria(vista_materia)
                }

            }

        }

        //------------------------FIN VARIABLES Vistas-----------------------------------------------------------------------------
        // --------------------------fin Vista de Materia --------------------------------------------------------------------------


        //------------------------INICIO Horario de Materia-----------------------------------------------------------------------------
        //------------------------VARIABLES Horario-----------------------------------------------------------------------------
        var dia: String = ""
        var hora: String = ""
        var vima: String = ""

        contador = datos.horario_materia?.size
        if (contador != null) {
            for (i in 1..contador) {
                codigo2 = datos?.horario_materia?.get(i - 1)?.codigo.toString()
                dia = datos?.horario_materia?.get(i - 1)?.dia.toString()
                hora = datos?.horario_materia?.get(i - 1)?.hora.toString()
                vima = datos?.horario_materia?.get(i - 1)?.vima.toString()

                val horario_materia = HorarioMateria(codigo2, dia, hora, vima)

                val dbHandler1 = NotesDbHelper(this, null)
                // HorarioMateria rows are also looked up by the whole object; "vima" is copied as
                // received.
                codRec = dbHandler1.buscarHorarioMateria(horario_materia)

                if (codRec == "0") {
                    dbHandler1.addHorarioMateria(horario_materia)
                }

            }//fin horario materia

        }//fin if horario de materia

        //------------------------FIN VARIABLES horario Materia-----------------------------------------------------------------------------
        // --------------------------fin horario Materia --------------------------------------------------------------------------


    }

    /**
     * Returns whatever borrarInfo reports and prints it to standard output; datosUsuarioCargar
     * ignores this result, while the clear button uses it to decide whether to confirm.
     */
    fun borrarDatos(): Boolean {
        val dbHandler = NotesDbHelper(this, null)
        val bandera = dbHandler.borrarInfo()
        println("************* borrar datos **************" + bandera)
        return bandera
    }

    /**
     * The clear button calls the same borrarDatos that the download runs before refilling.
     */
    fun fBotonBorrar(){
        val btnBorrar = findViewById<Button>(R.id.btnBorrar)
        btnBorrar.setOnClickListener{
            // borrarInfo deletes nothing while hour or daily rows are pending, and then nothing is said.
            if (borrarDatos()) {
                val util = Utilitario()
                util.messagebox(this,"Información","Datos Borrados Correctamente")
            }
        }
    }
}
