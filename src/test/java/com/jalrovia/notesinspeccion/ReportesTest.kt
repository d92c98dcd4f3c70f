/*
 * Checks the hour and day report screens against rows written straight into the database. The
 * Before step loads the school with two quimestres, and registrado adds attendance rows of known
 * type, period and sincronizado state. Each report is opened and its spinners are picked through
 * elegir. The HTML it last loaded into its WebView is then searched for headers and rows built
 * with fila. The course and timetable reports need no attendance rows and read only what escuela
 * added.
 */
package com.jalrovia.notesinspeccion

import android.app.Activity
import android.webkit.WebView
import android.widget.Button
import android.widget.Spinner
import com.jalrovia.notesinspeccion.horas.RegAsistencia
import com.jalrovia.notesinspeccion.objetos_llenar.AtrasoFaltaKot
import com.jalrovia.notesinspeccion.objetos_llenar.ParcialKot
import com.jalrovia.notesinspeccion.reportesHoras.RepAlumno
import com.jalrovia.notesinspeccion.reportesHoras.RepCursosHoras
import com.jalrovia.notesinspeccion.reportesHoras.RepGenHoras
import com.jalrovia.notesinspeccion.reportesHoras.RepHorario
import com.jalrovia.notesinspeccion.reportesHoras.RepPendienteEnvioH
import com.jalrovia.notesinspeccion.reportesHoras.RepResumenHoras
import com.jalrovia.notesinspeccion.reportesHoras.ReportesHoras
import com.jalrovia.notesinspeccion.resporteDias.MenuRepDiarios
import com.jalrovia.notesinspeccion.resporteDias.RepAsisAlumDiarios
import com.jalrovia.notesinspeccion.resporteDias.RepAsisDiariaDias
import com.jalrovia.notesinspeccion.resporteDias.RepCursosDias
import com.jalrovia.notesinspeccion.resporteDias.RepFechaGeneralDias
import com.jalrovia.notesinspeccion.resporteDias.RepPendienteEnvioDias
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 17 to 29: the hour and day reports show what was recorded. */
@RunWith(RobolectricTestRunner::class)
class ReportesTest {
    /**
     * A getter, so each use builds a new helper on the application context.
     */
    private val db get() = NotesDbHelper(RuntimeEnvironment.getApplication(), null)

    @Before
    fun escuelaConQuimestres() = escuela("PRIMER QUIMESTRE", "SEGUNDO QUIMESTRE")

    /**
     * Rows as the entry screens write them: students 1, 2 in OCTAVO A, 3, 4 in NOVENO B. The
     * SUPLETORIO parcial's code, 5, is not its place in the spinners.
     */
    private fun registrado() {
        db.addParcial(ParcialKot("5", "SUPLETORIO"))
        // These are the hour rows. Student 3, CEVALLOS ANA, has an atraso in slot 1001 on Monday
        // 21/12 in SUPLETORIO, already sent (3). On 14/12 she has a falta injustificada in slot
        // 1000, new (1), and an atraso in slot 1001, modified (2). Student 4, DUENAS JOSE, has a
        // sent falta justificada in Tuesday's slot 1002 on 15/12.
        db.addHoraAsist(RegAsistencia("0", "3", "1001", "1", "20", "21/12/2026", "2026-12-21 07:50:00.000", "1", "5", "3"))
        db.addHoraAsist(RegAsistencia("0", "3", "1000", "2", "20", "14/12/2026", "2026-12-14 07:05:00.000", "1", "1", "1"))
        db.addHoraAsist(RegAsistencia("0", "3", "1001", "1", "20", "14/12/2026", "2026-12-14 07:50:00.000", "1", "1", "2"))
        db.addHoraAsist(RegAsistencia("0", "4", "1002", "3", "20", "15/12/2026", "2026-12-15 07:05:00.000", "1", "1", "3"))
        // These are the day rows for OCTAVO A, course 10, user 501. ANDRADE LUIS (1) has a new
        // atraso on 10/12 and a modified falta justificada on 11/12. BRAVO MARIA (2) has an
        // already sent falta injustificada on 10/12.
        db.addAtrasoFalta(AtrasoFaltaKot(0, 1, 1, 10, 1, 501, "10/12/2026", 1, "2026-12-10 07:20:00.000", "1"))
        db.addAtrasoFalta(AtrasoFaltaKot(0, 1, 1, 10, 2, 501, "10/12/2026", 2, "2026-12-10 07:21:00.000", "3"))
        db.addAtrasoFalta(AtrasoFaltaKot(0, 1, 1, 10, 1, 501, "11/12/2026", 3, "2026-12-11 07:20:00.000", "2"))
    }

    private fun <T : Activity> abrir(pantalla: Class<T>) = Robolectric.buildActivity(pantalla).setup().get()

    /**
     * Returns the HTML the WebView was last given through loadDataWithBaseURL.
     */
    private fun Activity.tabla(web: Int) = shadowOf(findViewById<WebView>(web)).lastLoadDataWithBaseURL.data

    private fun Activity.elegir(spinner: Int, texto: String) = findViewById<Spinner>(spinner).elegir(texto)

    @Test
    fun menusOpenEachReportAndEmptyReportsSaySo() {
        val horas = abrir(ReportesHoras::class.java)
        val diarios = abrir(MenuRepDiarios::class.java)
        val botones = listOf(
            Triple(horas, R.id.btnRepGen, RepGenHoras::class.java) to R.id.wvRepPorHoras,
            Triple(horas, R.id.btnAlumno, RepAlumno::class.java) to R.id.wvDatosAlumnoRes,
            Triple(horas, R.id.btnPendiente, RepPendienteEnvioH::class.java) to R.id.wvDatosHoras,
            Triple(horas, R.id.btnRepCursosHoras, RepCursosHoras::class.java) to 0,
            Triple(horas, R.id.btnRepHorario, RepHorario::class.java) to 0,
            Triple(horas, R.id.btnResumenHoras, RepResumenHoras::class.java) to R.id.wvDatosAlumnoRes,
            Triple(diarios, R.id.btnRepAsisDiariaDias, RepAsisDiariaDias::class.java) to R.id.wvDatosDiariosDias,
            Triple(diarios, R.id.btnRepAlumnoDiario, RepAsisAlumDiarios::class.java) to R.id.wvDatosAlumDias,
            Triple(diarios, R.id.btnRepGenDiario, RepFechaGeneralDias::class.java) to R.id.wvDatosFechaDias,
            Triple(diarios, R.id.btnRepPenEnvioDias, RepPendienteEnvioDias::class.java) to R.id.wvRepPendEncioDias,
            Triple(diarios, R.id.btnRepCursosDias, RepCursosDias::class.java) to 0
        )
        // No attendance rows are written in this test, so every report given a WebView id must
        // show the empty table. A 0 skips that check for the course and timetable reports, which
        // have rows from escuela.
        for ((boton, web) in botones) {
            boton.first.findViewById<Button>(boton.second).performClick()
            val reporte = abierta(boton.first, boton.third)
            if (web != 0) assertEquals(boton.third.simpleName, "<table border='1'><b>NO EXISTEN REGISTROS</b></table>", reporte.tabla(web))
        }
    }

    private fun fila(vararg celdas: String) = celdas.joinToString("") { "<td>$it</td>" }

    /**
     * Each part may sit anywhere in the HTML, in any order. A failure message names the missing
     * part and the page.
     */
    private fun assertMuestra(html: String, vararg partes: String) =
        partes.forEach { assertEquals("$it in $html", true, html.contains(it)) }

    @Test
    fun hoursByDateGroupsByClassHourAndMarksUnsentRows() {
        registrado()
        val rep = abrir(RepGenHoras::class.java)
        rep.elegir(R.id.spinFechaH, "14/12/2026")
        // A date's rows are grouped under a header of course, subject and class hour. The last
        // cell says whether the row was sent: the two 14/12 rows, with sincronizado 1 and 2, show
        // NO, and the sent 15/12 row shows SI.
        assertMuestra(rep.tabla(R.id.wvRepPorHoras), "REPORTE POR FECHAS 14/12/2026",
            "<th colspan='3'>NOVENO B LENGUA 07:45 - 08:30</th></tr><tr>" + fila("CEVALLOS ANA", "ATRASO", "NO"),
            "<th colspan='3'>NOVENO B MATEMATICAS 07:00 - 07:45</th></tr><tr>" + fila("CEVALLOS ANA", "FALTA INJUSTIFICADA", "NO"))
        rep.elegir(R.id.spinFechaH, "15/12/2026")
        assertMuestra(rep.tabla(R.id.wvRepPorHoras), fila("DUENAS JOSE", "FALTA JUSTIFICADA", "SI"))
    }

    /** RepAlumno and RepResumenHoras: PRIMER QUIMESTRE, PRIMER PARCIAL, NOVENO B, CEVALLOS ANA. */
    private fun elegirAlumno(rep: Activity) {
        rep.elegir(R.id.spinQuimestreRes, "PRIMER QUIMESTRE")
        rep.elegir(R.id.spinParcialRes, "PRIMER PARCIAL")
        rep.elegir(R.id.spinCursoRes, "NOVENO B")
        rep.elegir(R.id.spinAlumnoRes, "CEVALLOS ANA")
    }

    /** Picks [parcial], then the student again, as only a student pick redraws the table. */
    private fun enParcial(rep: Activity, parcial: String): String {
        rep.elegir(R.id.spinParcialRes, parcial)
        rep.elegir(R.id.spinAlumnoRes, "DUENAS JOSE")
        rep.elegir(R.id.spinAlumnoRes, "CEVALLOS ANA")
        return rep.tabla(R.id.wvDatosAlumnoRes)
    }

    @Test
    fun hoursByStudentGroupsBySubject() {
        registrado()
        val rep = abrir(RepAlumno::class.java)
        elegirAlumno(rep)
        // Each cell pairs the date with the slot's class hour, as in 14/12/2026 / 07:45 - 08:30.
        assertMuestra(rep.tabla(R.id.wvDatosAlumnoRes), "CEVALLOS ANA<br>NOVENO B",
            "<th colspan='2'>LENGUA</th></tr><tr>" + fila("14/12/2026 / 07:45 - 08:30", "ATRASO"),
            "<th colspan='2'>MATEMATICAS</th></tr><tr>" + fila("14/12/2026 / 07:00 - 07:45", "FALTA INJUSTIFICADA"))
        assertMuestra(enParcial(rep, "SEGUNDO PARCIAL"), "NO EXISTEN REGISTROS")
        // Only the SUPLETORIO row of 21/12 appears, kept apart from the PRIMER PARCIAL rows.
        assertMuestra(enParcial(rep, "SUPLETORIO"), fila("21/12/2026 / 07:45 - 08:30", "ATRASO"))
    }

    @Test
    fun pendingHourRowsAreTheNewAndModifiedOnes() {
        registrado()
        val html = abrir(RepPendienteEnvioH::class.java).tabla(R.id.wvDatosHoras)
        // Rows with sincronizado 1 or 2 are pending. DUENAS JOSE's only row has been sent, so it
        // is left out.
        assertMuestra(html, fila("CEVALLOS ANA", "FALTA INJUSTIFICADA"), fila("CEVALLOS ANA", "ATRASO"))
        assertEquals(false, html.contains("DUENAS JOSE"))
    }

    @Test
    fun hourCoursesAreThoseOfHorario2() {
        // Only NOVENO B has horario 2, so it is the single course listed.
        assertEquals("<table border='1'><tr><th colspan='1'>CURSOS ASISTENCIA DIARIA</th></tr><tr><th>CURSO</th></tr><tr><td>NOVENO B</td></tr></table>",
            abrir(RepCursosHoras::class.java).tabla(R.id.wvCursosHoras))
    }

    @Test
    fun timetableIsGroupedByCourse() {
        // Days are named from dia, 1 LUNES and 2 MARTES, and the rows follow day, then class hour.
        assertMuestra(abrir(RepHorario::class.java).tabla(R.id.wvDatosHorarios),
            "<th colspan='2'>NOVENO B</th></tr><tr>" + fila("LUNES", "07:00-07:45 - NOVEN-MATEMATICAS") + "</tr><tr>" +
                fila("LUNES", "07:45-08:30 - NOVEN-LENGUA") + "</tr><tr>" + fila("MARTES", "07:00-07:45 - NOVEN-LENGUA"))
    }

    @Test
    fun summaryCountsEachTypePerSubject() {
        registrado()
        // Adds a new falta injustificada for CEVALLOS ANA in Tuesday's LENGUA slot 1002, so one
        // subject collects rows from two slots.
        db.addHoraAsist(RegAsistencia("0", "3", "1002", "2", "20", "15/12/2026", "2026-12-15 07:05:00.000", "1", "1", "1"))
        val rep = abrir(RepResumenHoras::class.java)
        elegirAlumno(rep)
        // The columns count atraso, falta injustificada and falta justificada per subject. LENGUA
        // has the 14/12 atraso in slot 1001 and the 15/12 falta in slot 1002, giving 1, 1, 0.
        // MATEMATICAS has the 14/12 falta, giving 0, 1, 0. The SUPLETORIO row counts only in that
        // parcial.
        assertMuestra(rep.tabla(R.id.wvDatosAlumnoRes), fila("LENGUA", "1", "1", "0"), fila("MATEMATICAS", "0", "1", "0"))
        assertMuestra(enParcial(rep, "SUPLETORIO"), fila("LENGUA", "1", "0", "0"))
    }

    @Test
    fun dailyByCourseAndDate() {
        registrado()
        val rep = abrir(RepAsisDiariaDias::class.java)
        rep.elegir(R.id.spinCursoRepDias, "OCTAVO A")
        rep.elegir(R.id.spinFechaRepCurso, "10/12/2026")
        // The third cell is the row's sincronizado value: 1 for ANDRADE LUIS's new atraso and 3
        // for BRAVO MARIA's sent row.
        assertMuestra(rep.tabla(R.id.wvDatosDiariosDias), "REPORTE POR CURSO",
            fila("ANDRADE LUIS", "ATRASO", "1") + "</tr><tr>" + fila("BRAVO MARIA", "FALTA INJUSTIFICADA", "3"))
    }

    @Test
    fun dailyByStudentNewestFirst() {
        registrado()
        val rep = abrir(RepAsisAlumDiarios::class.java)
        rep.elegir(R.id.spinCursoAlumnoDias, "OCTAVO A")
        rep.elegir(R.id.spinAlAlumnoDias, "ANDRADE LUIS")
        // The 11/12 row comes before the 10/12 row, each with its sincronizado value.
        assertMuestra(rep.tabla(R.id.wvDatosAlumDias),
            fila("11/12/2026", "FALTA JUSTIFICADA", "2") + "</tr><tr>" + fila("10/12/2026", "ATRASO", "1"))
    }

    @Test
    fun dailyByDateIsGroupedByCourse() {
        registrado()
        val rep = abrir(RepFechaGeneralDias::class.java)
        rep.elegir(R.id.spinFechadias, "10/12/2026")
        assertMuestra(rep.tabla(R.id.wvDatosFechaDias), "<th colspan='3'>OCTAVO A</th></tr><tr>" +
            fila("ANDRADE LUIS", "ATRASO", "1") + "</tr><tr>" + fila("BRAVO MARIA", "FALTA INJUSTIFICADA", "3"))
    }

    @Test
    fun pendingDailyRowsLeaveOutTheSentOnes() {
        registrado()
        val html = abrir(RepPendienteEnvioDias::class.java).tabla(R.id.wvRepPendEncioDias)
        // BRAVO MARIA's only row has sincronizado 3 and is left out, while ANDRADE LUIS's new and
        // modified rows remain.
        assertMuestra(html, fila("ANDRADE LUIS", "ATRASO", "1"), fila("ANDRADE LUIS", "FALTA JUSTIFICADA", "2"))
        assertEquals(false, html.contains("BRAVO MARIA"))
    }

    @Test
    fun dailyCoursesAreThoseOfHorario1() {
        // Only OCTAVO A has horario 1.
        assertMuestra(abrir(RepCursosDias::class.java).tabla(R.id.wvDatoscursos), "<tr><th>CURSO</th></tr><tr><td>OCTAVO A</td></tr></table>")
    }
}
