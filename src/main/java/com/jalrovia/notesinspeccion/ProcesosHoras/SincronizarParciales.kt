/*
 * This activity lets the user pick a quimestre and a parcial, posts that choice with the stored
 * credentials to the server, and copies the returned attendance records into the local database.
 * onCreate fills both spinners from NotesDbHelper.combo and then calls procesar to attach the
 * button listener. A click checks the selection, maps the labels to numeric codes and calls
 * recAsistencia. That method shows a progress dialog and queues a Volley POST. Its callbacks close
 * the dialog and, when the server answers "OK", hand the data to llenarTablas, which inserts or
 * updates each row locally.
 */
package com.jalrovia.notesinspeccion.ProcesosHoras

import android.app.ProgressDialog
import android.database.Cursor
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
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.horas.RegAsistencia
import org.json.JSONObject
import java.math.BigInteger
import java.security.MessageDigest
import java.util.HashMap

class SincronizarParciales : AppCompatActivity() {

    /**
     * Created in recAsistencia and closed by whichever response or error callback runs.
     */
    var dialog: ProgressDialog? = null

    /**
     * Created on the first sync and reused by later taps.
     */
    var volleyRequestQueue: RequestQueue? = null
    val serverAPIURL =
        "https://api.example/appkotlin/sincronizar_asiste_horas.php"

    val TAG = "Datos Recuperados"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sincronizar_parciales)

        val spinner = findViewById<Spinner>(R.id.spinQuimParciales)
        val spinnerParcial = findViewById<Spinner>(R.id.spinParcialParciales)

        val dbHandler = NotesDbHelper(this, null)
        val selectQuimestre = dbHandler.
        combo("QUIMESTRE","quimestre","nombre","")
        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_item, selectQuimestre)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(aa)


        val selectParcial = dbHandler.
        combo("PARCIAL","parcial","nombre","")
        val aaParcial = ArrayAdapter(this, android.R.layout.simple_spinner_item, selectParcial)
        aaParcial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //Setting the ArrayAdapter data on the Spinner
        spinnerParcial.setAdapter(aaParcial)



        // Only attaches the click listener, so nothing is sent until the button is tapped.
        procesar()
    }


    fun procesar(){

        val button = findViewById<Button>(R.id.btnSincroParciales)
        // The spinners are read again on every click, so the current selection is always used.
        button.setOnClickListener(View.OnClickListener { //validar info
            val spinQuimestre = findViewById<Spinner>(R.id.spinQuimParciales)
            val quimSel = spinQuimestre.getSelectedItem().toString()

            val spinParcial = findViewById<Spinner>(R.id.spinParcialParciales)
            val parSelec = spinParcial.getSelectedItem().toString()
            var quimSelect = ""
            var parcialSelect = ""
            // The placeholder labels are compared exactly and case-sensitively, and either one
            // stops the sync before any request is made.
            if (quimSel.equals("SELECCIONE QUIMESTRE")) {
                Toast.makeText(applicationContext, "Debe seleccionar un Quimestre", Toast.LENGTH_SHORT).show()
                return@OnClickListener
            } else {
                if (parSelec.equals("SELECCIONE PARCIAL")) {
                    Toast.makeText(applicationContext, "Debe seleccionar un Parcial", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                // Labels map to codes, for example "SEGUNDO QUIMESTRE" gives "2" and "TERCER
                // PARCIAL" gives "3". Any other label gives "0", and that code is still sent.
                when (quimSel) {
                    "PRIMER QUIMESTRE" -> quimSelect = "1"
                    "SEGUNDO QUIMESTRE" -> quimSelect = "2"
                    else -> quimSelect = "0"
                }

                when (parSelec) {
                    "PRIMER PARCIAL" ->  parcialSelect = "1"
                    "SEGUNDO PARCIAL" -> parcialSelect = "2"
                    "TERCER PARCIAL" -> parcialSelect = "3"
                    else -> parcialSelect = "0"
                }

                recAsistencia(quimSelect,parcialSelect)
            }
        })


    }


    /**
     * The digest is read as a positive BigInteger, and %032x pads it to 32 hex characters, so a
     * digest whose first byte is 0x0a still starts with "0a".
     */
    fun md5Hash(str: String): String {
        val md = MessageDigest.getInstance("MD5")
        val bigInt = BigInteger(1, md.digest(str.toByteArray(Charsets.UTF_8)))
        return String.format("%032x", bigInt)
    }


    fun recAsistencia(quimestre: String,parcial: String) {

        volleyRequestQueue = volleyRequestQueue ?: Volley.newRequestQueue(this)
        // The dialog is indeterminate and cannot be cancelled, so each callback path has to
        // dismiss it.
        dialog = ProgressDialog.show(this, "NOTES-APP",
                "Por Favor Espere...", true)
        val parameters = HashMap<String, String>()
        val dbHelper = NotesDbHelper(this, null)
        dbHelper.writableDatabase
        // This reads column 0 of the first row for the current user code. If no row matches,
        // moveToFirst returns false and getString throws, so the user must already be stored
        // locally.
        val cursor: Cursor = dbHelper.buscarUsuarioCod(GlobalVariable.codNotes)
        cursor.moveToFirst()
        val clave = cursor.getString(0)
        cursor.close()

        parameters["usuario"] = GlobalVariable.codNotes
        parameters["clave"] = clave
        parameters["tipo"] = "INSPECCION"
        parameters["quimestre"] = quimestre
        parameters["parcial"] = parcial

        // The pass parameter is the MD5 of the user code and the stored clave, joined by "--" and
        // wrapped in fixed markers.
        val quemahash = "#NOTES@"+GlobalVariable.codNotes+"--"+clave+"&NOTES$"
        parameters["pass"] = md5Hash(quemahash)
        parameters["detalle"] = "deta..e"

        // Volley runs these callbacks on the main thread, so they can show toasts and touch the
        // dialog directly.
        val strReq: StringRequest = object : StringRequest(
                Request.Method.POST, serverAPIURL, Response.Listener<String> { response ->
            Log.e(TAG, "response: $response")
            try {

                // The response must be a JSON object with string fields info and estado. A missing
                // key throws JSONException, which is handled by the catch below.
                val res = JSONObject(response)


                    val info = res.getString("info")
                    val estado = res.getString("estado")

                // With "OK", info carries the data JSON for llenarTablas. Any other estado means
                // info is a message, which is shown as it is.
                if (estado == "OK") {
                    llenarTablas(info)
                    Toast.makeText(this@SincronizarParciales,
                            "REGISTROS COPIADOS CORRECTAMENTE", Toast.LENGTH_LONG).show()

                } else {
                    Toast.makeText(this@SincronizarParciales,
                            info, Toast.LENGTH_LONG).show()
                }
                if (dialog != null) {
                    dialog?.dismiss()
                }
            } catch (e: Exception) {
                if (dialog != null) {
                    dialog?.dismiss()
                }
                Log.e(TAG, "problem occurred")
                e.printStackTrace()
                Toast.makeText(this@SincronizarParciales,
                        "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
            }
        },
                Response.ErrorListener { error ->
                    Log.e(TAG, "problem occurred, volley error: " + error.message)
                    // Runs on network or HTTP errors, so no local data is changed.
                    dialog?.dismiss()
                    Toast.makeText(this@SincronizarParciales, "NO SE PUDO CONECTAR CON EL SERVIDOR", Toast.LENGTH_LONG).show()
                }) {

            // Volley form-encodes this map as the POST body.
            override fun getParams(): MutableMap<String, String> {
                return parameters
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                return headers
            }
        }
        // The request runs asynchronously, so recAsistencia returns before any response arrives.
        if (volleyRequestQueue != null) {
            volleyRequestQueue!!.add(strReq)
        }
    }

    /**
     * Turns the info JSON into ArregloAtrasoFaltaH and merges each row into the local attendance
     * table with state "3".
     */
    private fun llenarTablas(dat: String) {

        val gson = Gson()

        // Validates that the payload is a JSON object before parsing it
        val datos = JSONObject(dat)

        val faltas: ArregloAtrasoFaltaH = gson.fromJson(
                dat,
                ArregloAtrasoFaltaH::class.java
        )
        // An empty list gives -1, so the range 0..-1 is empty and nothing is written. A missing
        // datos key makes !! throw, and the caller's catch handles it.
        val ultimo = faltas.datos!!.size - 1
        // Placeholder only; it is rebuilt for every row in the loop.
        var regAsistencia = RegAsistencia("", "","","","","","","","","3")
        val dbHelper = NotesDbHelper(this, null)

        var alumno: String = ""
        var hora: String = ""
        var tipo: String = ""
        var curso: String = ""
        var fechaAsist: String = ""
        var codigo: String = ""
        var quimestre: String = ""
        var parcial: String = ""

        for (i in 0..ultimo) {

            // toString() on a null property stores the text "null" rather than failing.
            codigo = faltas.datos?.get(i)?.codigo.toString()
            alumno = faltas.datos?.get(i)?.alumno.toString()
            hora = faltas.datos?.get(i)?.hora.toString()
            tipo = faltas.datos?.get(i)?.tipo.toString()
            curso = faltas.datos?.get(i)?.curso.toString()
            quimestre = faltas.datos?.get(i)?.quimestre.toString()
            parcial = faltas.datos?.get(i)?.parcial.toString()
            val fechaReg = faltas.datos?.get(i)?.fechaAsist.toString()

            fechaAsist = faltas.datos?.get(i)?.fechaAsist.toString()

            // The server's alumno value is replaced by whatever buscarAlumno returns for that
            // value and curso before the record is built.
            alumno = dbHelper.buscarAlumno(alumno,curso)

            // The last argument "3" is the state given to synced rows, and the same value is used
            // in the update branch.
            regAsistencia = RegAsistencia(codigo,alumno,hora,tipo,curso,
                    fechaAsist,fechaReg,quimestre,parcial,"3")



            val item = dbHelper.buscarAsistenciaHora(regAsistencia)

            // A returned codigo of "0" is treated as having no matching local row, so the row is
            // inserted. Otherwise only the existing row's tipo and state are updated, which means
            // repeating a sync does not add duplicates.
            if (item.codigo == "0") {

                dbHelper.addHoraAsist(regAsistencia)
            } else {
                dbHelper.actEstadoAtrasoFaltaHora(item.codigo.toString(),tipo,"3")
            }
        }
    }




}
