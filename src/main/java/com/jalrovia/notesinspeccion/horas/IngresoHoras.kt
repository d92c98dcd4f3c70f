/*
 * Runs the screen for recording class hours: it fills the quimestre, parcial and course spinners
 * from the database, lists the students of the chosen course, and lists that course's class hours
 * for the weekday of the chosen date. onCreate loads the spinners, then calendario wires the date
 * picker. listaAlumnos runs once with an empty course, llenarAlumnos attaches the course listener
 * that reruns it, and seleccionAlumno handles student taps. The Calendar cal carries the chosen
 * date between the picker and listaAlumnos. A tap on a student opens IngresoHorasReg and writes
 * the current selections into GlobalVariable.datosConsulta, with arrayRegistros supplying the code
 * for the chosen hour.
 */
package com.jalrovia.notesinspeccion.horas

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
import com.jalrovia.notesinspeccion.reportesHoras.RepAlumno
import com.jalrovia.notesinspeccion.reportesHoras.RepGenHoras
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class IngresoHoras : AppCompatActivity() {
    var spinnerQuim: Spinner? = null
    var spinnerParcial: Spinner? = null
    var spinnerCurso: Spinner? = null
    var spinnerHoras: Spinner? = null
    var fechaSeleccion  = ""
    /**
     * Starts as empty lists. recHoras replaces arrayRegistros with database rows whose nombre list
     * feeds the hours spinner and whose codigo list is read by position in seleccionAlumno.
     */
    var codigoGen      = ArrayList<String>(9)
    var nombreGen      = ArrayList<String>(9)
    var arrayRegistros = RegistroCombo(codigoGen,nombreGen);
    var sqlHorario     = ""
    /**
     * Starts at the current moment and is changed only by the date picker, so listaAlumnos always
     * recomputes the weekday from the last picked date.
     */
    var cal  =  Calendar.getInstance();
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ingreso_horas)
        spinnerQuim    = findViewById<Spinner>(R.id.spin_quimestre_h)
        spinnerParcial = findViewById<Spinner>(R.id.spin_parcial_h)
        spinnerCurso   = findViewById<Spinner>(R.id.spin_curso_h)
        spinnerHoras   = findViewById<Spinner>(R.id.spin_horas_h)
        calendario()
        // Acceso a funciones genericas
        val dbHandler = NotesDbHelper(this, null);
        val selQuimestre = dbHandler.combo("QUIMESTRE","quimestre","nombre","")
        val aa = ArrayAdapter(this,android.R.layout.simple_spinner_item, selQuimestre)
        // Se especifica el layout que se mostrará al desplegar el spinner
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Vinculación del spinner con el adaptador
        this.spinnerQuim!!.setAdapter(aa)
        val selParcial    = dbHandler.combo("PARCIAL","parcial","nombre","")
        val aaParcial     = ArrayAdapter(this,android.R.layout.simple_spinner_item, selParcial)
        // Se especifica el layout que se mostrará al desplegar el spinner
        aaParcial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Vinculación del spinner con el adaptador
        this.spinnerParcial!!.setAdapter(aaParcial)
        // Only courses with horario = 2 are offered, sorted by the orden column.
        val selCurso = dbHandler.comboFiltro("CURSO","curso","nombre"," WHERE horario = 2","orden")
        val aaCurso = ArrayAdapter(this,android.R.layout.simple_spinner_item, selCurso)
        // Se especifica el layout que se mostrará al desplegar el spinner
        aaCurso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Vinculación del spinner con el adaptador
        this.spinnerCurso!!.setAdapter(aaCurso)
        // Run before the course listener exists, so the student list and hours spinner are filled
        // for an empty course, which recHoras queries as course "0".
        listaAlumnos("")
        // The argument is not used; the call only attaches the course listener.
        llenarAlumnos("")
        seleccionAlumno()
    }

    private fun calendario() {
        val edtFecha = findViewById<TextView>(R.id.edt_fecha)
        // The start-up text has no weekday suffix; later updates append " (day name)".
        edtFecha.text = SimpleDateFormat("dd/MM/yyyy").format(System.currentTimeMillis())

        val dbHandler = NotesDbHelper(this, null);
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            var diaSemana = "E"
            // Pattern "E" with Locale.US yields English abbreviations such as "Mon" or "Fri", the
            // exact strings diaNumero matches.
            val diaSel  = SimpleDateFormat(diaSemana, Locale.US)
            diaSemana = diaSel.format(cal.time)
            val myFormat = "dd/MM/yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            fechaSeleccion = sdf.format(cal.time)
            // The weekday number is turned into the stored day name shown in brackets, e.g.
            // "25/03/2024 (…)" for a Monday uses day 1.
            val nomDia = dbHandler.buscarDiaSemana(diaNumero(diaSemana))
            val edtFecha = findViewById<TextView>(R.id.edt_fecha)
            edtFecha.text = sdf.format(cal.time) + " (" + nomDia + ")"
        }
        edtFecha.setOnClickListener {
            DatePickerDialog(
                this,
                dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
            // The dialog does not block, so this reset runs before a date is picked; returning the
            // course spinner to its first entry makes the user choose a course again, and that
            // choice reloads hours for the new date.
            val spinnerCursoSel = findViewById<Spinner>(R.id.spin_curso_h)
            spinnerCursoSel.setSelection(0)
        }
    }
    /**
     * Maps the Locale.US weekday abbreviation to 1–7 starting on Monday, e.g. "Wed" gives 3; any
     * other string gives 0.
     */
    fun diaNumero(param: String): Int {
        var dia = 0
        when (param) {
            "Mon" -> { dia = 1}
            "Tue" -> { dia = 2}
            "Wed" -> { dia = 3}
            "Thu" -> { dia = 4}
            "Fri" -> { dia = 5}
            "Sat" -> { dia = 6}
            "Sun" -> { dia = 7}
        }
        return dia
    }
    /**
     * Builds one label per scheduled hour on the given weekday for the given course, e.g. hora_i
     * "07:00:00" and hora_f "07:45:00" become "07:00-07:45 - " followed by the first five letters
     * of the course name, a dash and the subject name. Each label is paired with its _homa_codigo,
     * and rows are sorted by start time.
     */
    fun recHoras(param: String, curso: String) {
        val dia = diaNumero(param)
        sqlHorario = "SELECT (substr(hora_i,1,5)||'-'||substr(hora_f,1,5)||' - '||substr(curso.nombre,1,5)||'-'||vista_materia.nombre) as nombres, _homa_codigo\n" +
                " FROM horario_materia,\n" +
                "      hora_clase,\n" +
                "\t    vista_materia,\n" +
                "      curso \n" +
                "  WHERE  horario_materia._hora_codigo\t= hora_clase._hora_codigo    AND\n" +
                "       horario_materia._vima_codigo = vista_materia._vima_codigo  AND\n" +
                "        vista_materia.id_curso       = curso.id_curso              AND\n" +
                "        vista_materia.id_curso       = "  + curso + "        AND\n" +
                "        horario_materia._dia_codigo  = "  + dia + " \n" +
                " ORDER BY  hora_i"
        val dbHandler     = NotesDbHelper(this, null);
        // The names go to the spinner and the codes stay in arrayRegistros, so both lists must
        // keep the same order for position lookups to match.
        arrayRegistros    = dbHandler.comboSqlObj(" HORARIO ", sqlHorario)
        val datosHorario  = arrayRegistros.nombre;
        val aaHorario     = ArrayAdapter(this,android.R.layout.simple_spinner_item, datosHorario)
        aaHorario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.spinnerHoras!!.setAdapter(aaHorario)
    }

    fun listaAlumnos(paramCurso : String) {
        var dbHandler      = NotesDbHelper(this,null)
        var users          = dbHandler.alumnosCurso(paramCurso)
        // The value returned for the selected course text is what recHoras puts into the id_curso
        // condition.
        var curso          = dbHandler.buscarCursoNombre(paramCurso)
        var mListView      = findViewById<ListView>(R.id.lw_alumnos_h)
        var arrayAdapter   = ArrayAdapter(this, android.R.layout.simple_list_item_1, users)
        mListView.adapter  = arrayAdapter
        // Inicializar hora de clase
        var diaSemana = "E"
        val diaSel  = SimpleDateFormat(diaSemana, Locale.US)
        // The weekday is taken from cal, so hours follow the last date chosen in the picker rather
        // than today.
        diaSemana = diaSel.format(cal.time)
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        fechaSeleccion = sdf.format(cal.time)
        val nomDia = dbHandler.buscarDiaSemana(diaNumero(diaSemana))
        val edtFecha = findViewById<TextView>(R.id.edt_fecha)
        edtFecha.text = sdf.format(cal.time) + " (" + nomDia + ")"
        // The prompt entry or an unknown course falls back to "0" so the SQL stays valid and
        // returns no hours.
        if (curso == "SELECCIONE CURSO" || curso == "") {
            curso = "0"
        }
        recHoras(diaSemana,curso)
    }

    fun llenarAlumnos(cursoParam : String) {
        // Android also delivers a selection event for the initial item once the adapter is laid
        // out, so the lists are refreshed for the first course too.
        spinnerCurso?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedItem = parent.getItemAtPosition(position).toString()
                listaAlumnos(selectedItem)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })
    }
    fun seleccionAlumno() {
        val listviewAl       =  findViewById<ListView>(R.id.lw_alumnos_h)
        val spinQuimestre   =  findViewById<Spinner>(R.id.spin_quimestre_h)
        val spinParcial      =  findViewById<Spinner>(R.id.spin_parcial_h)
        val spinHoras        =  findViewById<Spinner>(R.id.spin_horas_h)
        val fecha            =  findViewById<TextView>(R.id.edt_fecha)
        listviewAl.setOnItemClickListener { adapterView, view, position, id ->
            val nameAlumno = adapterView.getItemAtPosition(position) as String
            // The placeholder row returned when a course has no students is not treated as a
            // student.
            if (nameAlumno!= "NO EXISTEN REGISTROS") {
                // The launched screen is created only after this click handler returns on the main
                // thread, so it still sees the values assigned below.
                val intentAdd = Intent(this.applicationContext, IngresoHorasReg::class.java)
                startActivity(intentAdd)
                // The hours spinner position indexes arrayRegistros.codigo, relying on the order
                // kept by recHoras.
                var posreg = spinHoras?.selectedItemPosition; if (posreg == null) {posreg=0}
                GlobalVariable.datosConsulta.nombreAlumno = nameAlumno
                GlobalVariable.datosConsulta.quimestre    = spinQuimestre.selectedItem.toString()
                GlobalVariable.datosConsulta.parcial      = spinParcial.selectedItem.toString()
                // Stores the code paired with the selected hour entry, not the course spinner
                // value.
                GlobalVariable.datosConsulta.curso        = arrayRegistros.codigo[posreg]
                // Stores the shown text, which includes the bracketed day name after any date
                // update.
                GlobalVariable.datosConsulta.fecha        = fecha.text.toString()
            }
        }
    }
    override fun onCreateOptionsMenu(menu: android.view.Menu?): Boolean {
        val inflate = menuInflater
        inflate.inflate(R.menu.menu_rep_ing_horas, menu)
        return true
    }
    /**
     * Each report item opens its report screen; any other item is left to the default handling,
     * whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.item_rep_alumno -> {
                val intentAdd = Intent(this.applicationContext, RepAlumno::class.java)
                startActivity(intentAdd) }
            R.id.item_rep_fechas -> {
                var intentAdd = Intent(this.applicationContext, RepGenHoras::class.java)
                startActivity(intentAdd) }

            else -> result = super.onOptionsItemSelected(item)
        }
        return result;
    }
}
