/*
 * Builds a report screen where the user picks a quimestre, a parcial and a course from spinners
 * filled by database queries, then a student from a spinner refilled for the chosen course.
 * Picking a student renders an HTML table into a web view. onCreate fills the first three spinners
 * before attaching the course and student listeners, so the listeners only index lists that
 * already exist. The course listener stores the chosen course code in codCurso, and tabla later
 * reads it. Each RegistroCombo field holds a code list that runs parallel to the names shown in a
 * spinner, indexed by spinner position.
 */
package com.jalrovia.notesinspeccion.reportesHoras

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.NotesDbHelper
import com.jalrovia.notesinspeccion.R
import com.jalrovia.notesinspeccion.horas.RegistroCombo

class RepResumenHoras : AppCompatActivity() {
    /**
     * Lists that give the four RegistroCombo fields an initial value; IniciarCombos and recAlumno
     * replace those fields with query results before any listener indexes them.
     */
    var codigoGen = ArrayList<String>(9)
    var nombreGen = ArrayList<String>(9)
    var arrayQuimestreH = RegistroCombo(codigoGen, nombreGen)
    var arrayParcialH = RegistroCombo(codigoGen, nombreGen)
    var arrayCursoH = RegistroCombo(codigoGen, nombreGen)
    var arrayAlumnoH = RegistroCombo(codigoGen, nombreGen)
    /**
     * Code of the most recently selected course; it starts as "0", is set by the course listener
     * and is concatenated into the summary query in tabla.
     */
    var codCurso = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_resumen_horas)
        // Adapters and arrayCursoH must exist before cursoClick attaches its listener, because
        // that listener indexes arrayCursoH.codigo by the position the course spinner reports.
        IniciarCombos()
        cursoClick()
        AlumnoClick()
    }

    /**
     * Each query lists the name column first and the id column second. The returned RegistroCombo
     * is kept in a field so codes can be looked up by position later, and its nombre list is bound
     * to the spinner with the platform's simple spinner layouts.
     */
    fun IniciarCombos() {
        val spinnerQuimestre = findViewById<Spinner>(R.id.spinQuimestreRes)
        // Ordering by id makes spinner positions follow quimestre id order; the parcial and course
        // queries set no order.
        val sqlQuimestre = " select  nombre, id_quimestre from quimestre order by id_quimestre"
        val dbHandler = NotesDbHelper(this, null)
        arrayQuimestreH = dbHandler.comboSqlObj(" QUIMESTRE ", sqlQuimestre)
        val datos = arrayQuimestreH.nombre
        val aaHorario = ArrayAdapter(this, android.R.layout.simple_spinner_item, datos)
        aaHorario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerQuimestre!!.adapter = aaHorario
        val spinnerParcial = findViewById<Spinner>(R.id.spinParcialRes)
        val sqlParcial = " select nombre, id_parcial from parcial"
        arrayParcialH = dbHandler.comboSqlObj(" PARCIAL ", sqlParcial)
        val datosParcial = arrayParcialH.nombre
        val aaParcial = ArrayAdapter(this, android.R.layout.simple_spinner_item, datosParcial)
        aaParcial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerParcial!!.adapter = aaParcial
        val spinnerCurso = findViewById<Spinner>(R.id.spinCursoRes)
        val sqlCursos = """SELECT distinct curso.nombre , curso.id_curso  FROM curso
"""
        arrayCursoH = dbHandler.comboSqlObj(" CURSO ", sqlCursos)
        val datosCurso = arrayCursoH.nombre
        val aaCurso = ArrayAdapter(this, android.R.layout.simple_spinner_item, datosCurso)
        aaCurso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCurso!!.adapter = aaCurso
    }

    /**
     * On each course selection the listener maps the position to a course code, stores it in
     * codCurso and reloads the student spinner for that course.
     */
    fun cursoClick() {
        var spinnerCurso = findViewById<Spinner>(R.id.spinCursoRes)
        if (spinnerCurso != null) {
            spinnerCurso.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                ) {
                    // Position indexes the code list that parallels the names bound in
                    // IniciarCombos, so position 2 picks the third course code.
                    val codigoCurso = arrayCursoH.codigo[position]
                    codCurso = codigoCurso
                    recAlumno(codigoCurso)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
        }
    }

    /**
     * Fills the student spinner with the students of one course; param is placed into the WHERE
     * clause as it is, so it is expected to be a code taken from arrayCursoH.
     */
    fun recAlumno(param: String) {
        var spinnerAlumno = findViewById<Spinner>(R.id.spinAlumnoRes)
        val sqlAlumno = " select  nombre, _id_alumno from alumno  where id_curso = " + param + " "
        val dbHandler = NotesDbHelper(this, null)
        // arrayAlumnoH is replaced together with the adapter, so student positions in AlumnoClick
        // keep matching student codes.
        arrayAlumnoH = dbHandler.comboSqlObj(" ALUMNO ", sqlAlumno)
        val datos = arrayAlumnoH.nombre
        val aaHorario = ArrayAdapter(this, android.R.layout.simple_spinner_item, datos)
        aaHorario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAlumno!!.adapter = aaHorario
    }

    // Shows the per-subject attendance summary of the selected student in the web view
    private fun tabla(alumno: String, nombreAlumno: String) {
        val dbHandler = NotesDbHelper(this, null)
        // Column headers for sqlTabla, one per selected column in order: subject, then the counts
        // aliased A, FI and FJ.
        val nombres = ArrayList<String>()
        val wvDatosAlumno = findViewById<WebView>(R.id.wvDatosAlumnoRes)

        nombres.add("MATERIA")
        nombres.add("AT.")
        nombres.add("F.I.")
        nombres.add("F.J.")

        val spinQuimestre = findViewById<Spinner>(R.id.spinQuimestreRes)
        val spinParcial = findViewById<Spinner>(R.id.spinParcialRes)
        val spinCurso = findViewById<Spinner>(R.id.spinCursoRes)
        // Each selected position is mapped to the code at the same index; for example, if the
        // second quimestre is selected, quimPos is arrayQuimestreH.codigo[1].
        var quimPos: String? = spinQuimestre?.getSelectedItemPosition()?.let { arrayQuimestreH.codigo[it] }
        var parcPos: String? = spinParcial?.getSelectedItemPosition()?.let { arrayParcialH.codigo[it] }

        val titulo = nombreAlumno + "<br>" + spinCurso.selectedItem

        // Rows are one student's attendance for the chosen course, quimestre and parcial, grouped
        // by subject name. Each correlated subquery counts that student's rows for the subject and
        // period with _tiah_codigo 1, 2 or 3. A subject with four rows of code 1 and one of code 2
        // shows 4, 1 and 0. A subject appears only if the student has at least one matching
        // attendance row for it.
        val sql = """SELECT 
		vista_materia.nombre as materia,
		
		(SELECT  COUNT(*) 
		 FROM   asistencia_hora_det ad,
				horario_materia hm
		 WHERE 
				hm._homa_codigo = ad._homa_codigo                  AND
				hm._vima_codigo = horario_materia._vima_codigo     AND
				ad._alum_codigo = alumno._id_alumno                AND
				ad.id_quimestre = asistencia_hora_det.id_quimestre AND
				ad.id_parcial   = asistencia_hora_det.id_parcial   AND
				ad._tiah_codigo = 1) A,
			
		(SELECT  COUNT(*) 
		 FROM   asistencia_hora_det ad,
				horario_materia hm
		 WHERE 
				hm._homa_codigo = ad._homa_codigo                  AND
				hm._vima_codigo = horario_materia._vima_codigo     AND
				ad._alum_codigo = alumno._id_alumno                AND
				ad.id_quimestre = asistencia_hora_det.id_quimestre AND
				ad.id_parcial   = asistencia_hora_det.id_parcial   AND
				ad._tiah_codigo = 2) FI,	
		
		(SELECT  COUNT(*) 
		 FROM   asistencia_hora_det ad,
				horario_materia hm
		 WHERE 
				hm._homa_codigo = ad._homa_codigo                  AND
				hm._vima_codigo = horario_materia._vima_codigo     AND
				ad._alum_codigo = alumno._id_alumno                AND
				ad.id_quimestre = asistencia_hora_det.id_quimestre AND
				ad.id_parcial   = asistencia_hora_det.id_parcial   AND
				ad._tiah_codigo = 3) FJ		
		
 FROM 
      horario_materia,
	  hora_clase,
	  vista_materia,
	  asistencia_hora_det, 
	  curso, 
	  alumno, 
	  tipo_falta
 WHERE  
       horario_materia._hora_codigo     = hora_clase._hora_codigo        AND
	   horario_materia._vima_codigo     = vista_materia._vima_codigo     AND
	   vista_materia.id_curso           = curso.id_curso                 AND
	   asistencia_hora_det._homa_codigo = horario_materia._homa_codigo   AND   
	   asistencia_hora_det._alum_codigo = alumno._id_alumno              AND     
	   asistencia_hora_det._tiah_codigo = tipo_falta._id                 AND
       asistencia_hora_det._alum_codigo   = """ + alumno + "                    AND         asistencia_hora_det._id_curso      = " + codCurso +
                "                  AND         asistencia_hora_det.id_quimestre   = " + quimPos +
                "                   AND         asistencia_hora_det.id_parcial     = " + parcPos +
                "                         \nGroup by \t \n        asistencia_hora_det._alum_codigo ,\n\t\tasistencia_hora_det.id_quimestre ,\n\t\tasistencia_hora_det.id_parcial,\n\t\tvista_materia.nombre  \nORDER BY \tvista_materia.nombre\t"
        println("sql = " + sql)

        // sqlTabla gets the query, a title and the headers, and returns a string that the web view
        // loads as UTF-8 HTML with no base URL.
        val tabla = dbHandler.sqlTabla(sql, "RESUMEN DE ASISTENCIA POR HORAS", nombres)
        wvDatosAlumno.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)

    }

    /**
     * The student spinner has an adapter only after recAlumno has run for a course, so selections
     * here always follow a course selection.
     */
    fun AlumnoClick() {
        var spinnerAlumno = findViewById<Spinner>(R.id.spinAlumnoRes)
        if (spinnerAlumno != null) {
            spinnerAlumno.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                ) {
                    // nombreAlumno is the name shown in the spinner. The code comes from the list that
                    // runs parallel to the names, as for courses.
                    val nombreAlumno = parent.getItemAtPosition(position).toString()
                    val codigoAlumno = arrayAlumnoH.codigo[position]

                    // The course, quimestre and parcial are not passed in; tabla reads them from
                    // codCurso and the spinners when it runs, so the table reflects the latest
                    // selections.
                    tabla(codigoAlumno, nombreAlumno)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
        }
    }


}
