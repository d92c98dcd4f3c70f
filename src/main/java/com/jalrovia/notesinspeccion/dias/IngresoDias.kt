/*
 * Lets the user pick a trimester, a course and a date, then choose a student from that course to
 * open IngresoDiasReg. onCreate fills both spinners from NotesDbHelper and shows the list for an
 * empty course name. It then wires the listeners: a course change reloads the student list, and a
 * tap on a student checks the choices before writing them into the shared GlobalVariable fields.
 * The options menu opens two report screens.
 */
package com.jalrovia.notesinspeccion.dias

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalrovia.notesinspeccion.GlobalVariable
import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.Utilitario
import com.jalrovia.notesinspeccion.resporteDias.RepAsisAlumDiarios
import com.jalrovia.notesinspeccion.resporteDias.RepFechaGeneralDias
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class IngresoDias : AppCompatActivity() {

    var spinnerQuim: Spinner? = null
    var spinnerCurso: Spinner? = null
    var spinnerParcial: Spinner? = null
    var spinnerHoras: Spinner? = null

    /**
     * Holds the picker's date. It starts at the current moment and each chosen date is written
     * back into it, so reopening the dialog starts from the last pick.
     */
    var cal = Calendar.getInstance()
    /**
     * Stays empty until a date is chosen in the dialog. The date shown at start lives only in the
     * text view, and that text view is what seleccionAlumno reads.
     */
    var fechaSeleccion: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ingreso_dias)
        calendario()

        spinnerQuim = findViewById(R.id.spinQuimDias)
        spinnerCurso = findViewById(R.id.spinCursoDias)

        val dbHandler = NotesDbHelper(this, null)
        // The trimester dropdown shows whatever list combo returns for these arguments.
        // seleccionAlumno later rejects the entry reading SELECCIONE TRIMESTRE.
        val selQuimestre =
            dbHandler.combo("TRIMESTRE", "quimestre", "nombre", "")
        val aa =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, selQuimestre)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.spinnerQuim!!.adapter = aa


        // The condition string horario = 1 is passed through to comboFiltro, so the course spinner
        // lists the rows it returns for that filter.
        val selCurso = dbHandler.comboFiltro(
            "CURSO",
            "curso", "nombre", " WHERE horario = 1", "orden"
        )
        val aaCurso =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, selCurso)
        aaCurso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.spinnerCurso!!.adapter = aaCurso

        // The list starts with the students returned for an empty course name. The course listener
        // then replaces it whenever a course is selected, including the initial selection that the
        // spinner reports after its adapter is set.
        listaAlumnos("")
        llenarAlumnos("")
        seleccionAlumno()

    }

    @SuppressLint("SimpleDateFormat")
    private fun calendario() {
        val textView = findViewById<TextView>(R.id.edtFechaRegDias)
        // Shows today's date at start in the same dd/MM/yyyy pattern the picker writes. This
        // formatter uses the default locale, while the picker's formatter uses Locale.US.
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        textView.text = sdf.format(System.currentTimeMillis())
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal[Calendar.YEAR] = year
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
                // Picking March gives 2 here, which formats back as 03.
                cal[Calendar.MONTH] = monthOfYear
                cal[Calendar.DAY_OF_MONTH] = dayOfMonth
                val myFormat = "dd/MM/yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                fechaSeleccion = sdf.format(cal.time)
                val textView = findViewById<TextView>(R.id.edtFechaRegDias)
                textView.text = sdf.format(cal.time)

            }
        textView.setOnClickListener {
            // The dialog opens on the date currently held in cal.
            DatePickerDialog(
                this,
                dateSetListener,
                cal[Calendar.YEAR],
                cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH]
            ).show()
        }
    }

    /**
     * A new adapter is built on every call, so the list shows exactly the strings alumnosCurso
     * returns for paramCurso and drops the previous contents.
     */
    fun listaAlumnos(paramCurso: String) {
        val dbHandler = NotesDbHelper(this, null)
        val users = dbHandler.alumnosCurso(paramCurso)
        val mListView = findViewById<ListView>(R.id.lvAlumnosDias)
        val arrayAdapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, users)
        mListView.adapter = arrayAdapter
    }

    fun llenarAlumnos(cursoParam: String) {
        // Nothing is wired while the course spinner is null. onCreate assigns it before calling
        // this.
        if (spinnerCurso != null) {
            spinnerCurso!!.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The selected item's text is used as the course name for reloading the
                    // student list.
                    val selectedItem = parent.getItemAtPosition(position).toString()
                    listaAlumnos(selectedItem)


                }

                // Clearing the selection leaves the current list as it is.
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

        }

    }

    fun seleccionAlumno() {
        val listviewAl = findViewById<ListView>(R.id.lvAlumnosDias)
        val spinQuimestre = findViewById<Spinner>(R.id.spinQuimDias)
        val spinCurso = findViewById<Spinner>(R.id.spinCursoDias)
        val fecha = findViewById<TextView>(R.id.edtFechaRegDias)
        // The spinners' selections and the date text are read when a row is tapped, so they
        // reflect the latest choices.
        listviewAl.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val selectedItem = parent.getItemAtPosition(position) as String
                val util = Utilitario()
                // The checks run in order: the trimester placeholder first, then the NO EXISTEN
                // REGISTROS row. Only when both pass is the registration screen opened.
                if (spinQuimestre.selectedItem.toString() == "SELECCIONE TRIMESTRE") {
                    util.messagebox(
                        this,
                        "Error",
                        "Debe seleccionar un TRIMESTRE"
                    )
                } else if (selectedItem == "NO EXISTEN REGISTROS") {
                    util.messagebox(
                        this,
                        "Error",
                        "Debe seleccionar un CURSO"
                    )
                } else {
                    val intentAdd =
                        Intent(applicationContext, IngresoDiasReg::class.java)
                    startActivity(intentAdd)
                    // Stores the tapped student, trimester, course and shown date text in
                    // GlobalVariable. The partial is always set to PRIMER PARCIAL.
                    GlobalVariable.nomAlumno =
                        selectedItem
                    GlobalVariable.datosConsulta.nombreAlumno = selectedItem
                    GlobalVariable.datosConsulta.quimestre =
                        spinQuimestre.selectedItem.toString()
                    GlobalVariable.datosConsulta.parcial = "PRIMER PARCIAL"
                    GlobalVariable.datosConsulta.curso = spinCurso.selectedItem.toString()
                    GlobalVariable.datosConsulta.fecha = fecha.text.toString()





                }
            }


    }

    //******************METODO PARA CREAR MENU *****************************
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflate =
            menuInflater
        inflate.inflate(R.menu.menu_rep_ing_dias, menu)
        return true
    }

    /**
     * Each known item opens its report screen and returns true to consume the event. Any other
     * item falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_rep_alumno_dias -> {
                val intentAdd =
                    Intent(applicationContext, RepAsisAlumDiarios::class.java)
                startActivity(intentAdd)


                return true
            }
            R.id.item_rep_fecha_dias -> {
                val intentAdd =
                    Intent(applicationContext, RepFechaGeneralDias::class.java)
                startActivity(intentAdd)
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }


}
