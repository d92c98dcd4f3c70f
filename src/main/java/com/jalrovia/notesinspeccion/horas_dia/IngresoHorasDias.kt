/*
 * Runs a screen for entering hours per day. It fills the quimestre, parcial and course spinners
 * from NotesDbHelper queries, shows a tappable date label, and lists the students of the chosen
 * course. The calendar field cal is shared by the date picker and listaAlumnos, so every refresh
 * of the list rewrites the date label from the last picked date. Tapping a student copies the
 * current selections into GlobalVariable.datosConsulta and opens IngresoHorasDiasReg. The options
 * menu opens two report screens.
 */
package com.jalrovia.notesinspeccion.horas_dia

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
import com.jalrovia.notesinspeccion.horas.RegistroCombo
import com.jalrovia.notesinspeccion.reportesHoras.RepAlumno
import com.jalrovia.notesinspeccion.reportesHoras.RepGenHoras

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class IngresoHorasDias : AppCompatActivity() {
    var spinnerQuim: Spinner?=null
    var spinnerParcial: Spinner?=null
    var spinnerCurso: Spinner?=null
    var spinnerHoras: Spinner?=null
    var fechaSeleccion: String=""
    var codigoGen= arrayListOf<String>()
    var nombreGen= arrayListOf<String>()
    var arrayRegistros=RegistroCombo(codigoGen,nombreGen)
    var sqlHorario: String=""
    /**
     * Starts at the current moment and afterwards holds the date chosen in the picker; both the
     * picker callback and listaAlumnos format their label text from it.
     */
    var cal: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ingreso_horas_dias)

        spinnerQuim = findViewById<Spinner>(R.id.spin_quimestre_h_d)
        spinnerParcial = findViewById<Spinner>(R.id.spin_parcial_h_d)
        spinnerCurso = findViewById<Spinner>(R.id.spin_curso_h_d)

        // The plain date written here is soon replaced by listaAlumnos, which adds the day name.
        calendario()

        val dbHandler = NotesDbHelper(this, null)
        val selQuimestre = dbHandler.combo("QUIMESTRE","quimestre","nombre","")
        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_item,
                selQuimestre)
        aa.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item)
        spinnerQuim!!.adapter = aa
        //******** parcial
        val selParcial = dbHandler.combo("PARCIAL","parcial","nombre","")
        val aaParcial = ArrayAdapter(this, android.R.layout.simple_spinner_item,
                selParcial)
        aaParcial.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item)
        spinnerParcial!!.adapter = aaParcial
        //******* cursos
        val selCurso = dbHandler.comboFiltro("CURSO","curso","nombre"," WHERE horario = 2", "orden")
        val aaCurso = ArrayAdapter(this, android.R.layout.simple_spinner_item,
                selCurso)
        aaCurso.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item)
        spinnerCurso!!.adapter = aaCurso

        //*******
        listaAlumnos("")
        llenarAlumnos("")
        seleccionAlumno()
    }


    private fun calendario(){
        val fecha = findViewById<TextView>(R.id.edt_fecha_h_d)
        val formatFecha="dd/MM/yyyy"
        // Uses the default locale and no day name, unlike the Locale.US formatters used elsewhere.
        fecha.text= SimpleDateFormat(formatFecha).format(System.currentTimeMillis())

        var dbHandler = NotesDbHelper(this, null)

        // Stores the picked date in cal, so later course changes keep showing it. The day name
        // shown comes from the database, looked up by the number returned from diaNumero.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val formatoDia="E"
            val sdfDia=SimpleDateFormat(formatoDia,Locale.US)
            val diaSemana=sdfDia.format(cal.time)

            val myFormat = "dd/MM/yyyy" // mention the format you need
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            fechaSeleccion=sdf.format(cal.time)
            // For example, a picked Wednesday formats as "Wed" under Locale.US, which maps to 3,
            // and the label becomes the date followed by the stored name for day 3 in parentheses.
            val diaNomb = dbHandler.buscarDiaSemana(diaNumero(diaSemana))
            val fecha = findViewById<TextView>(R.id.edt_fecha_h_d)
            fecha.text= sdf.format(cal.time)+" ("+ diaNomb + ")"
        }

        // Each tap opens the picker on the date currently held in cal.
        fecha.setOnClickListener {
            DatePickerDialog(this, dateSetListener,
                    // open the picker on the date currently held in cal
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    /**
     * Maps the Locale.US weekday abbreviations Mon through Sun to 1 through 7. Any other text,
     * such as an abbreviation in another locale, falls through to 0.
     */
    fun diaNumero(param:String):Int{
        var dia=0
        when (param) {
            "Mon" ->
                dia=1
            "Tue" ->
                dia=2
            "Wed" ->
                dia=3
            "Thu" ->
                dia=4
            "Fri" ->
                dia=5
            "Sat" ->
                dia=6
            "Sun" ->
                dia=7
        }
        return dia
    }

    /**
     * Replaces the list adapter with the students returned for the course name. It then recomputes
     * fechaSeleccion and the label from cal, so the label keeps the picked date and its day name.
     */
    fun listaAlumnos(paramCurso:String) {
        var dbHandler = NotesDbHelper(this, null)
        val users: List<String>
        users = dbHandler.alumnosCurso(paramCurso)
        val mListView = findViewById<ListView>(R.id.lw_alumnos_h_d)
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, users)
        mListView.adapter = arrayAdapter

        val formatoDia="E"
        val sdfDia=SimpleDateFormat(formatoDia,Locale.US)
        val diaSemana=sdfDia.format(cal.time)

        val myFormat = "dd/MM/yyyy" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        fechaSeleccion=sdf.format(cal.time)
        val diaNomb = dbHandler.buscarDiaSemana(diaNumero(diaSemana))
        val fecha = findViewById<TextView>(R.id.edt_fecha_h_d)
        fecha.text= sdf.format(cal.time)+" ("+ diaNomb + ")"
    }

    /**
     * Installs the course listener. Each selection passes the spinner item's text to listaAlumnos;
     * no selection leaves the list as it is.
     */
    fun llenarAlumnos(cursoParam:String){

        spinnerCurso?.onItemSelectedListener = object:
                AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>,
                                        view: View?, position: Int, id: Long) {
                val choice_item=parent.getItemAtPosition(position).toString()
                listaAlumnos(choice_item)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Sets the tap handler for the student list. The views are looked up once here and read when a
     * row is tapped, so the values used are the selections at tap time.
     */
    fun seleccionAlumno(){

        val listviewAl = findViewById<ListView>(R.id.lw_alumnos_h_d)
        val spinQuimestre = findViewById<Spinner>(R.id.spin_quimestre_h_d)
        val spinParcial = findViewById<Spinner>(R.id.spin_parcial_h_d)
        val spinCurso = findViewById<Spinner>(R.id.spin_curso_h_d)
        val fecha= findViewById<TextView>(R.id.edt_fecha_h_d)

        var dbHandler = NotesDbHelper(this, null)

        listviewAl.setOnItemClickListener { adapterView, view, position, id ->
            val selectedItem = adapterView.getItemAtPosition(position) as String

            // A row whose text equals this marker is ignored, so no registration screen opens for
            // it.
            if (selectedItem != "NO EXISTEN REGISTROS"){

                val intentAdd = Intent(applicationContext, IngresoHorasDiasReg::class.java)
                // startActivity only queues the launch; the new screen is created after this
                // handler returns, so the fields set below are already in place when it reads
                // them.
                startActivity(intentAdd)
                GlobalVariable.datosConsulta.nombreAlumno=selectedItem
                GlobalVariable.datosConsulta.quimestre=spinQuimestre.selectedItem.toString()
                GlobalVariable.datosConsulta.parcial=spinParcial.selectedItem.toString()
                // Stores the value returned by buscarCursoNombre for the spinner text, not the
                // text itself.
                GlobalVariable.datosConsulta.curso=dbHandler.buscarCursoNombre(spinCurso.selectedItem.toString())
                // Copies the whole label text, including the day name in parentheses when present.
                GlobalVariable.datosConsulta.fecha=fecha.text.toString()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflate = menuInflater
        inflate.inflate(R.menu.menu_rep_ing_horas,menu)
        return true
    }

    /**
     * Each known item starts its report screen and returns true; other ids go to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val  id = item.itemId
        return when (id){
            R.id.item_rep_alumno-> {
                val intentAdd = Intent(applicationContext, RepAlumno::class.java)
                startActivity(intentAdd)
                true
            }
            R.id.item_rep_fechas -> {
                val intentAdd = Intent(applicationContext, RepGenHoras::class.java)
                startActivity(intentAdd)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

}
