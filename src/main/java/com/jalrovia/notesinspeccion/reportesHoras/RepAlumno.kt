/*
 * Lets the user pick a quimestre, a parcial, a course and then a student, and shows that student's
 * absences as an HTML table in a WebView. IniciarCombos fills the first three spinners from the
 * database. The course listener reloads the student spinner through recAlumno and records
 * codCurso. The student listener then calls tabla, which reads the quimestre and parcial codes at
 * those spinners' current positions. Each spinner position is turned back into a database code
 * through the RegistroCombo that supplied the spinner's labels, so each combo field must be
 * replaced together with its adapter.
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

class RepAlumno : AppCompatActivity() {
    /**
     * The four combo fields below all start on these same two empty lists. Each is reassigned to a
     * query result before its spinner gets an adapter built from it.
     */
    var codigoGen =  arrayListOf<String>()
    var nombreGen =  arrayListOf<String>()

    /**
     * Each RegistroCombo keeps parallel codigo and nombre lists. Spinner position i shows
     * nombre[i] and maps back to codigo[i], which is why the listeners index codigo by position.
     */
    var arrayQuimestreH = RegistroCombo(codigoGen, nombreGen)
    var arrayParcialH = RegistroCombo(codigoGen, nombreGen)
    var arrayCursoH = RegistroCombo(codigoGen, nombreGen)
    var arrayAlumnoH = RegistroCombo(codigoGen, nombreGen)

    /**
     * Holds the id of the selected course. The course listener sets it, and tabla's query filters
     * on it. It stays "0" until a course is selected.
     */
    var codCurso = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_alumno)
        // The adapters are set before the listeners are attached. A selection from the course
        // spinner triggers recAlumno, which replaces the student adapter, and a student selection
        // then renders the table.
        IniciarCombos()
        cursoClick()
        AlumnoClick()
    }

    fun IniciarCombos(){
        // combo quimestres
        val spinnerQuimestre = findViewById<Spinner>(R.id.spinQuimestreRes)
        // Quimestres are listed in id order. Like every combo query here, this one selects the
        // name column first and the id second.
        val sqlQuimestre = " select  nombre, id_quimestre from quimestre order by id_quimestre"
        // One helper instance serves all three combo queries in this method.
        val dbHandler = NotesDbHelper( this@RepAlumno,null)
        arrayQuimestreH = dbHandler.comboSqlObj(" QUIMESTRE ",sqlQuimestre)
        val datos = arrayQuimestreH.nombre
        val aaHorario = ArrayAdapter( this@RepAlumno, android.R.layout.simple_spinner_item,datos)
        aaHorario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerQuimestre.adapter = aaHorario
        //combo parciales
        val spinnerParcial = findViewById<Spinner>(R.id.spinParcialRes)
        // With no ORDER BY, the parcial spinner shows rows in whatever order the database returns
        // them. The codes stay aligned because they come from the same result.
        val sqlParcial = " select nombre, id_parcial from parcial"
        arrayParcialH = dbHandler.comboSqlObj(" PARCIAL ",sqlParcial)
        val datosParcial = arrayParcialH.nombre
        val aaParcial = ArrayAdapter( this@RepAlumno, android.R.layout.simple_spinner_item,datosParcial)
        aaParcial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerParcial.adapter = aaParcial
        // cursos
        val spinnerCurso = findViewById<Spinner>(R.id.spinCursoRes)
        // DISTINCT keeps repeated name/id pairs from appearing twice in the course spinner.
        val sqlCursos =  "SELECT distinct curso.nombre , curso.id_curso  FROM curso\n"
        arrayCursoH = dbHandler.comboSqlObj(" CURSO ",sqlCursos)
        val datosCurso = arrayCursoH.nombre
        val aaCurso = ArrayAdapter( this@RepAlumno, android.R.layout.simple_spinner_item,datosCurso)
        aaCurso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCurso.adapter = aaCurso

    }

    fun cursoClick(){
        val spinnerCurso = findViewById<Spinner>(R.id.spinCursoRes)
        if (spinnerCurso != null) {
            spinnerCurso.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Position is valid for codigo because the adapter was built from
                    // arrayCursoH.nombre of the same result.
                    val codigoCurso = arrayCursoH.codigo[position]
                    codCurso = codigoCurso
                    recAlumno(codigoCurso)
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    fun recAlumno(param:String){
        val spinnerAlumno = findViewById<Spinner>(R.id.spinAlumnoRes)
        // Students are limited to the chosen course. The id is concatenated unquoted into the
        // WHERE clause.
        val sqlAlumno = " select  nombre, _id_alumno from alumno  where id_curso = "+ param +" "
        val dbHandler = NotesDbHelper( this@RepAlumno,null)
        // The field is replaced along with the adapter, so AlumnoClick's lookup by position refers
        // to this course's student list.
        arrayAlumnoH = dbHandler.comboSqlObj(" ALUMNO ",sqlAlumno)
        val datos = arrayAlumnoH.nombre
        val aaHorario = ArrayAdapter( this@RepAlumno, android.R.layout.simple_spinner_item,datos)
        aaHorario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAlumno.adapter = aaHorario
    }
    /**
     * Builds the absence report for one student, filtered by codCurso and by the quimestre and
     * parcial codes currently selected, then loads it into the WebView.
     */
    private  fun tabla(alumno:String , nombreAlumno:String){
        val dbHandler = NotesDbHelper( this@RepAlumno,null)
        val nombres = arrayListOf<String>()
        val wvDatosAlumno = findViewById<WebView>(R.id.wvDatosAlumnoRes)
        // There are two header labels, for the first two selected columns: the date/time label and
        // the absence type.
        nombres.add("MATERIA HORA")
        nombres.add("TIPO")

        val spinQuimestre = findViewById<Spinner>(R.id.spinQuimestreRes)
        val spinParcial = findViewById<Spinner>(R.id.spinParcialRes)
        val spinCurso = findViewById<Spinner>(R.id.spinCursoRes)
        // Both codes stay null if the spinner view is not found.
        var quimPos : String? = null
        var parcPos : String? = null
        if (spinQuimestre != null)
            // The selected quimestre's code is read at call time, so changing the quimestre alone
            // does not redraw the table until a student is selected again.
            quimPos = arrayQuimestreH.codigo[spinQuimestre.selectedItemPosition]

        if (spinParcial != null)
            parcPos = arrayParcialH.codigo[spinParcial.selectedItemPosition]

        // The title is the student name, an HTML line break, and the course text shown in the
        // course spinner.
        val titulo = nombreAlumno+"<br>"+spinCurso.selectedItem

        // The first column joins the date, " / " and the first five characters of the start and
        // end times, for example hora_i '07:30:00' and hora_f '08:15:00' give '<date> / 07:30 -
        // 08:15'. The nombre column is the subject name. The rows are ordered by it so each
        // subject's rows are consecutive for grouping.
        val sql = " SELECT fecha_asistencia||' / '||substr(hora_i,1,5)||' - '||substr(hora_f,1,5) as materia,         tipo_falta.nombre as tipoFalta,         vista_materia.nombre as nombre, vista_materia.nombre as materia, fecha_asistencia  FROM horario_materia,\n      hora_clase,\n\t    vista_materia,\n      asistencia_hora_det,       curso, \n       alumno, \n       tipo_falta WHERE  horario_materia._hora_codigo\t  = hora_clase._hora_codigo      AND         horario_materia._vima_codigo     = vista_materia._vima_codigo   AND         vista_materia.id_curso           = curso.id_curso               AND         asistencia_hora_det._homa_codigo = horario_materia._homa_codigo AND         asistencia_hora_det._alum_codigo = alumno._id_alumno            AND         asistencia_hora_det._tiah_codigo = tipo_falta._id               AND         asistencia_hora_det._alum_codigo   = "+ alumno +"                    AND         asistencia_hora_det._id_curso      = "+codCurso+"                  AND         asistencia_hora_det.id_quimestre   = "+quimPos+"                   AND         asistencia_hora_det.id_parcial     = "+parcPos+"                          ORDER BY  nombre"

        // The result is grouped on the "nombre" column, so absences are gathered under their
        // subject.
        val tabla = dbHandler.sqlTablaGrupo(sql,titulo.toString(),nombres,"nombre")
        // The HTML string is loaded with no base URL.
        wvDatosAlumno.loadDataWithBaseURL(null, tabla, "text/html", "UTF-8", null)
    }

    fun AlumnoClick(){
        val spinnerAlumno = findViewById<Spinner>(R.id.spinAlumnoRes)
        if (spinnerAlumno != null) {
            spinnerAlumno.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The label comes from the adapter, and the id comes from the parallel codigo
                    // list at the same position.
                    val nombreAlumno = parent.getItemAtPosition(position).toString()
                    val codigoAlumno = arrayAlumnoH.codigo[position]
                    tabla(codigoAlumno,nombreAlumno)
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
}
