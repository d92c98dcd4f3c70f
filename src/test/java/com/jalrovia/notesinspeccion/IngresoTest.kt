/*
 * Drives the daily, per-hour and whole-day entry screens under Robolectric as a user would. Each
 * test loads the school with escuela, picks spinner entries and dates, taps a student and takes
 * the record screen that tap started through abierta. It then clicks that screen's switches and
 * reads atraso_falta or asistencia_hora_det back to check the type, period, course, student and
 * sincronizado columns written. GlobalVariable.datosConsulta holds what the pick screen chose, and
 * several tests check it directly.
 */
package com.jalrovia.notesinspeccion

import android.widget.ListView
import android.widget.Spinner
import android.widget.Switch
import android.webkit.WebView
import android.widget.TextView
import com.jalrovia.notesinspeccion.dias.IngresoDias
import com.jalrovia.notesinspeccion.dias.IngresoDiasReg
import com.jalrovia.notesinspeccion.horas.IngresoHoras
import com.jalrovia.notesinspeccion.horas.IngresoHorasReg
import com.jalrovia.notesinspeccion.horas_dia.IngresoHorasDias
import com.jalrovia.notesinspeccion.horas_dia.IngresoHorasDiasReg
import com.jalrovia.notesinspeccion.reportesHoras.RepAlumno
import com.jalrovia.notesinspeccion.reportesHoras.RepGenHoras
import com.jalrovia.notesinspeccion.resporteDias.RepAsisAlumDiarios
import com.jalrovia.notesinspeccion.resporteDias.RepFechaGeneralDias
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 7 to 12: the day and hour screens record what the user picks. */
@RunWith(RobolectricTestRunner::class)
class IngresoTest {

    /**
     * Sets the globals that MainActivityTest shows a successful login sets: usuarioLog to "1" and
     * codNotes to the user's code. Every test here therefore runs as logged-in user 501.
     */
    @Before
    fun usuario() {
        GlobalVariable.usuarioLog = "1"
        GlobalVariable.codNotes = "501"
    }

    /**
     * Returns the entries the list shows now, as text. An empty pick shows the single entry NO
     * EXISTEN REGISTROS rather than no entries.
     */
    private fun alumnos(lista: ListView) = (0 until lista.adapter.count).map { lista.adapter.getItem(it).toString() }

    /**
     * Returns the message of the newest alert dialog, which is where the pick screen reports a
     * missing trimestre or course.
     */
    private fun mensaje() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /** IngresoDias with trimestre and course picked, and [alumno] tapped. */
    private fun diaDe(alumno: String): IngresoDiasReg {
        // The trimestre is picked before the course, so the tap passes both of the pick screen's
        // checks. indexOf puts the tap on the row showing the named student.
        val pick = Robolectric.buildActivity(IngresoDias::class.java).setup().get()
        pick.findViewById<Spinner>(R.id.spinQuimDias).elegir("PRIMER TRIMESTRE")
        pick.findViewById<Spinner>(R.id.spinCursoDias).elegir("OCTAVO A")
        val lista = pick.findViewById<ListView>(R.id.lvAlumnosDias)
        lista.performItemClick(null, alumnos(lista).indexOf(alumno), 0)
        return abierta(pick, IngresoDiasReg::class.java)
    }

    @Test
    fun dailyPickHandsOnTheStudentAndChecksThePlaceholders() {
        escuela("PRIMER TRIMESTRE", "SEGUNDO TRIMESTRE", "TERCER TRIMESTRE")
        val pick = Robolectric.buildActivity(IngresoDias::class.java).setup().get()
        val lista = pick.findViewById<ListView>(R.id.lvAlumnosDias)
        // The course is picked before any trimestre. The list already fills with OCTAVO A's two
        // students, but the tap that follows must be refused for the missing trimestre.
        pick.findViewById<Spinner>(R.id.spinCursoDias).elegir("OCTAVO A")
        assertEquals(listOf("ANDRADE LUIS", "BRAVO MARIA"), alumnos(lista))
        lista.performItemClick(null, 1, 0)
        assertEquals("Debe seleccionar un TRIMESTRE", mensaje())

        pick.findViewById<Spinner>(R.id.spinQuimDias).elegir("SEGUNDO TRIMESTRE")
        // Going back to the course placeholder leaves the single NO EXISTEN REGISTROS row, and
        // tapping it reports the missing course.
        pick.findViewById<Spinner>(R.id.spinCursoDias).elegir("SELECCIONE CURSO")
        assertEquals(listOf("NO EXISTEN REGISTROS"), alumnos(lista))
        lista.performItemClick(null, 0, 0)
        assertEquals("Debe seleccionar un CURSO", mensaje())

        pick.findViewById<Spinner>(R.id.spinCursoDias).elegir("OCTAVO A")
        lista.performItemClick(null, 1, 0)
        val reg = abierta(pick, IngresoDiasReg::class.java)
        assertEquals("BRAVO MARIA", reg.findViewById<TextView>(R.id.textNomAlumDias).text.toString())
        // No parcial is picked here, yet datosConsulta carries PRIMER PARCIAL. The date is today's
        // in dd/MM/yyyy, so the expected value is computed at run time.
        val consulta = GlobalVariable.datosConsulta
        val hoy = SimpleDateFormat("dd/MM/yyyy").format(Date())
        assertEquals(listOf("SEGUNDO TRIMESTRE", "PRIMER PARCIAL", "OCTAVO A", hoy),
            listOf(consulta.quimestre, consulta.parcial, consulta.curso, consulta.fecha))

        // The two menu items start the daily reports by student and by date.
        shadowOf(pick).clickMenuItem(R.id.item_rep_alumno_dias)
        abierta(pick, RepAsisAlumDiarios::class.java)
        shadowOf(pick).clickMenuItem(R.id.item_rep_fecha_dias)
        abierta(pick, RepFechaGeneralDias::class.java)
    }

    @Test
    fun dailySwitchesAreExclusiveAndMarkNewThenModified() {
        escuela("PRIMER TRIMESTRE")
        val reg = diaDe("BRAVO MARIA")
        val atraso = reg.findViewById<Switch>(R.id.swAtrasoDias)
        val injus = reg.findViewById<Switch>(R.id.swFaltaInjustificadaDias)
        val jus = reg.findViewById<Switch>(R.id.swFaltaJustificadaDias)
        // The columns come back in this order: type, sincronizado, quimestre, parcial, course and
        // student. So "1|1|1|1|10|2" is an atraso, new, in quimestre 1 and parcial 1, for course
        // 10 and student 2, BRAVO MARIA.
        val fila = "SELECT _id_tipo_falta, sincronizado, id_quimestre, id_parcial, _id_curso, _id_alumno FROM atraso_falta"

        atraso.performClick()
        assertEquals(listOf("1|1|1|1|10|2"), filas(fila))
        // Each switch turns the other two off and rewrites the same single row instead of adding
        // one. From the second write on, sincronizado is 2.
        injus.performClick()
        assertEquals(listOf(false, true, false), listOf(atraso.isChecked, injus.isChecked, jus.isChecked))
        assertEquals(listOf("2|2|1|1|10|2"), filas(fila))
        jus.performClick()
        assertEquals(listOf(false, false, true), listOf(atraso.isChecked, injus.isChecked, jus.isChecked))
        assertEquals(listOf("3|2|1|1|10|2"), filas(fila))
        // Turning the checked switch off keeps the row and sets type 4, the ASISTE entry that
        // escuela adds to tipo_falta.
        jus.performClick()
        assertEquals(listOf("4|2|1|1|10|2"), filas(fila))

        // A second student gets a row of its own with sincronizado 1. Reopening that student shows
        // NUEVO with the switch on and writes nothing, while the first student's modified row
        // shows MODIFICADO.
        val otra = diaDe("ANDRADE LUIS")
        otra.findViewById<Switch>(R.id.swAtrasoDias).performClick()
        val again = diaDe("ANDRADE LUIS")
        assertEquals("NUEVO", again.findViewById<TextView>(R.id.textEstadoDias).text.toString())
        assertEquals(true, again.findViewById<Switch>(R.id.swAtrasoDias).isChecked)
        // only looking at the student changes nothing
        assertEquals(listOf("4|2", "1|1"), filas("SELECT _id_tipo_falta, sincronizado FROM atraso_falta ORDER BY _id_atrfal"))
        assertEquals("MODIFICADO", diaDe("BRAVO MARIA").findViewById<TextView>(R.id.textEstadoDias).text.toString())
    }

    /** IngresoHoras with quimestre, parcial, Monday 14/12/2026, NOVENO B and [hora] picked. */
    private fun horas(hora: String): IngresoHoras {
        // The second quimestre is picked, so quimestre 2 lands in the rows. The date is chosen
        // before the course and hour; 14/12/2026 is a Monday, dia 1 in horario_materia.
        escuela("PRIMER QUIMESTRE", "SEGUNDO QUIMESTRE")
        val pick = Robolectric.buildActivity(IngresoHoras::class.java).setup().get()
        pick.findViewById<Spinner>(R.id.spin_quimestre_h).elegir("SEGUNDO QUIMESTRE")
        pick.findViewById<Spinner>(R.id.spin_parcial_h).elegir("PRIMER PARCIAL")
        pick.findViewById<TextView>(R.id.edt_fecha).performClick()
        elegirFecha(2026, 12, 14)
        pick.findViewById<Spinner>(R.id.spin_curso_h).elegir("NOVENO B")
        pick.findViewById<Spinner>(R.id.spin_horas_h).elegir(hora)
        return pick
    }

    @Test
    fun hourPickOffersTheHoursOfTheWeekday() {
        val pick = horas("07:45-08:30 - NOVEN-LENGUA")
        assertEquals("14/12/2026 (LUNES)", pick.findViewById<TextView>(R.id.edt_fecha).text.toString())
        val horasDia = pick.findViewById<Spinner>(R.id.spin_horas_h).adapter
        // Each hour entry is the class hour's start and end cut to HH:mm, then the first five
        // letters of the course name, then the subject. For example 07:00:00, 07:45:00, NOVENO B
        // and MATEMATICAS give "07:00-07:45 - NOVEN-MATEMATICAS". Tuesday's slot 1002 is not
        // offered.
        assertEquals(listOf("SELECCIONE  HORARIO ", "07:00-07:45 - NOVEN-MATEMATICAS", "07:45-08:30 - NOVEN-LENGUA"),
            (0 until horasDia.count).map { horasDia.getItem(it).toString() })
        val lista = pick.findViewById<ListView>(R.id.lw_alumnos_h)
        assertEquals(listOf("CEVALLOS ANA", "DUENAS JOSE"), alumnos(lista))
        lista.performItemClick(null, 1, 0)
        abierta(pick, IngresoHorasReg::class.java)
        // On this screen the curso field carries the picked slot's code 1001 (Monday's LENGUA),
        // not course 20. List index 1 is DUENAS JOSE.
        assertEquals(listOf("DUENAS JOSE", "SEGUNDO QUIMESTRE", "PRIMER PARCIAL", "1001", "14/12/2026 (LUNES)"),
            GlobalVariable.datosConsulta.run { listOf(nombreAlumno, quimestre, parcial, curso, fecha) })

        shadowOf(pick).clickMenuItem(R.id.item_rep_alumno)
        abierta(pick, RepAlumno::class.java)
        shadowOf(pick).clickMenuItem(R.id.item_rep_fechas)
        abierta(pick, RepGenHoras::class.java)
    }

    @Test
    fun hourSwitchesRecordThatHour() {
        val pick = horas("07:00-07:45 - NOVEN-MATEMATICAS")
        pick.findViewById<ListView>(R.id.lw_alumnos_h).performItemClick(null, 0, 0)
        val reg = abierta(pick, IngresoHorasReg::class.java)
        // The columns are student, timetable slot, type, course, date, quimestre, parcial and
        // sincronizado. The stored date drops the weekday that the field shows.
        val fila = "SELECT _alum_codigo, _homa_codigo, _tiah_codigo, _id_curso, fecha_asistencia, id_quimestre, id_parcial, sincronizado" +
                " FROM asistencia_hora_det"
        reg.findViewById<Switch>(R.id.switchFaltaInjus).performClick()
        // Student 3 is CEVALLOS ANA, slot 1000 is Monday's MATEMATICAS and type 2 is falta
        // injustificada. Quimestre 2 and parcial 1 come from the picks, and sincronizado 1 marks
        // the row new.
        assertEquals(listOf("3|1000|2|20|14/12/2026|2|1|1"), filas(fila))
        // showing the saved row again changes nothing
        val shown = Robolectric.buildActivity(IngresoHorasReg::class.java).setup().get()
        assertEquals(true, shown.findViewById<Switch>(R.id.switchFaltaInjus).isChecked)
        assertEquals(listOf("3|1000|2|20|14/12/2026|2|1|1"), filas(fila))
        // Atraso turns the other switch off and rewrites the same row as type 1, with sincronizado
        // 2 for modified.
        reg.findViewById<Switch>(R.id.switchAtraso).performClick()
        assertEquals(false, reg.findViewById<Switch>(R.id.switchFaltaInjus).isChecked)
        assertEquals(listOf("3|1000|1|20|14/12/2026|2|1|2"), filas(fila))
    }

    @Test
    fun hourRecordWithoutAnHourAsksForOneAndSavesNothing() {
        val pick = horas("SELECCIONE  HORARIO ")
        pick.findViewById<ListView>(R.id.lw_alumnos_h).performItemClick(null, 0, 0)
        val reg = abierta(pick, IngresoHorasReg::class.java)
        // With the placeholder hour no slot is known, so the screen shows this message and the
        // switch click that follows writes no row.
        assertEquals("Debe seleccionar un HORARIO", reg.findViewById<TextView>(R.id.textViewEstado).text.toString())
        reg.findViewById<Switch>(R.id.switchAtraso).performClick()
        assertEquals(emptyList<String>(), filas("SELECT * FROM asistencia_hora_det"))
    }

    @Test
    fun wholeDayRecordsEveryHourOfTheWeekdayAndShowsTheTimetable() {
        escuela("PRIMER QUIMESTRE")
        val pick = Robolectric.buildActivity(IngresoHorasDias::class.java).setup().get()
        pick.findViewById<Spinner>(R.id.spin_quimestre_h_d).elegir("PRIMER QUIMESTRE")
        // One quimestre and SEGUNDO PARCIAL give quimestre 1 and parcial 2 in the rows.
        pick.findViewById<Spinner>(R.id.spin_parcial_h_d).elegir("SEGUNDO PARCIAL")
        pick.findViewById<TextView>(R.id.edt_fecha_h_d).performClick()
        elegirFecha(2026, 12, 14)
        pick.findViewById<Spinner>(R.id.spin_curso_h_d).elegir("NOVENO B")
        pick.findViewById<ListView>(R.id.lw_alumnos_h_d).performItemClick(null, 1, 0)
        val reg = abierta(pick, IngresoHorasDiasReg::class.java)
        // Here curso carries the course code 20, unlike on the single-hour screen.
        assertEquals(listOf("20", "14/12/2026 (LUNES)"), GlobalVariable.datosConsulta.run { listOf(curso, fecha) })

        reg.findViewById<Switch>(R.id.switchFaltaJustificada).performClick()
        // One switch writes a row for each of Monday's two slots, 1000 and 1001, for student 4,
        // DUENAS JOSE. Tuesday's slot 1002 gets no row.
        assertEquals(listOf("4|1000|3|20|14/12/2026|1|2|1", "4|1001|3|20|14/12/2026|1|2|1"),
            filas("SELECT _alum_codigo, _homa_codigo, _tiah_codigo, _id_curso, fecha_asistencia, id_quimestre, id_parcial," +
                    " sincronizado FROM asistencia_hora_det ORDER BY _homa_codigo"))
        // The timetable is rendered as HTML in the WebView, and each Monday subject shows its
        // class hour and the type just recorded.
        val html = shadowOf(reg.findViewById<WebView>(R.id.wbHorarioMaterias)).lastLoadDataWithBaseURL.data
        assertEquals(true, html.contains("<td>MATEMATICAS</td><td>07:00 - 07:45</td><td>FALTA JUSTIFICADA</td>"))
        assertEquals(true, html.contains("<td>LENGUA</td><td>07:45 - 08:30</td><td>FALTA JUSTIFICADA</td>"))

        val again = Robolectric.buildActivity(IngresoHorasDiasReg::class.java).setup().get()
        assertEquals("NUEVO", again.findViewById<TextView>(R.id.textViewEstado).text.toString())
        assertEquals(true, again.findViewById<Switch>(R.id.switchFaltaJustificada).isChecked)
        // showing sent rows again leaves them sent
        NotesDbHelper(again, null).sincEstadoAtrasoFaltaHoras()
        val sent = Robolectric.buildActivity(IngresoHorasDiasReg::class.java).setup().get()
        assertEquals("SINCRONIZADO", sent.findViewById<TextView>(R.id.textViewEstado).text.toString())
        assertEquals(listOf("3", "3"), filas("SELECT sincronizado FROM asistencia_hora_det"))
    }
}
