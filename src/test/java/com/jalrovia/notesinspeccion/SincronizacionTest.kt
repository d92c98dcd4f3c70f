/*
 * Drives the app's sync screens against a local server started through StubServer and checks the
 * results by querying the app's SQLite database with filas. Each test builds one activity with
 * Robolectric, clicks its buttons, and then waits. Server replies only arrive when the main looper
 * runs, so the tests wait through toast or esperar before reading the tables. The setUp method
 * sets the logged-in user and the notes code in GlobalVariable before every test, and one test
 * overrides the notes code before opening its screen.
 */
package com.jalrovia.notesinspeccion

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import com.jalrovia.notesinspeccion.ProcesosHoras.SincronizarHoras
import com.jalrovia.notesinspeccion.ProcesosHoras.SincronizarParciales
import com.jalrovia.notesinspeccion.horas.RegAsistencia
import com.jalrovia.notesinspeccion.objetos_carga.Usuario
import com.jalrovia.notesinspeccion.objetos_llenar.AlumnoKot
import com.jalrovia.notesinspeccion.objetos_llenar.AtrasoFaltaKot
import com.jalrovia.notesinspeccion.objetos_llenar.ParcialKot
import com.jalrovia.notesinspeccion.objetos_llenar.QuimestreKot
import com.jalrovia.notesinspeccion.procesosDias.MenuProcDias
import com.jalrovia.notesinspeccion.procesosDias.SincronizarAsistenciaDias
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 2, 13 to 16 and 30: what the app sends to and brings from the school server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class SincronizacionTest {
    /**
     * A getter, not a stored field, so each use of db builds a new NotesDbHelper on the
     * Robolectric application, with null passed as its second argument.
     */
    private val db get() = NotesDbHelper(RuntimeEnvironment.getApplication(), null)

    /**
     * Runs before every test. StubServer.iniciar returns at once if something already answers on
     * port 443, so the server process starts only on the first call.
     */
    @Before
    fun servidor() {
        StubServer.iniciar()
        GlobalVariable.usuarioLog = "1"
        GlobalVariable.codNotes = "501"
    }

    /** The user of stubs/data.json as a login on the phone, and one of its students. */
    private fun usuarioLocal(alumno: AlumnoKot) {
        // Codigo 501 matches the GlobalVariable.codNotes value set in servidor, and the password
        // is the one the online login test uses.
        db.addUsuario(Usuario(0, "inspector", "clave123", 501, 0))
        db.addAlumno(alumno)
    }

    /** Each subject with its tipo, as the reload stored it. */
    private fun materias() = filas("SELECT _vima_codigo, _tiva_codigo FROM vista_materia ORDER BY _vima_codigo")

    /**
     * Fails with esperar's timeout after 20 s unless the latest toast has exactly this text, so a
     * misspelled expected message shows up as a timeout, not as an assertion error.
     */
    private fun toast(texto: String) = esperar { ShadowToast.getTextOfLatestToast() == texto }

    /**
     * setup() takes the activity through create, start and resume before the fields are filled.
     * The switch must be on before the click so that the accept button takes the online path.
     */
    private fun loginEnLinea(clave: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<EditText>(R.id.edtx_usuario).setText("inspector")
        main.findViewById<EditText>(R.id.edt_clave).setText(clave)
        main.findViewById<Switch>(R.id.swEnLinea).isChecked = true
        main.findViewById<Button>(R.id.btnAceptar).performClick()
        return main
    }

    @Test
    fun onLineLoginStoresTheNewUserAndLoadsItsData() {
        val main = loginEnLinea("clave123")
        // peekNextStartedActivity leaves the intent in place, so the next line can still read it
        // with nextStartedActivity, which removes it.
        esperar { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(Menu::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        toast("REGISTROS COPIADOS CORRECETAMENTE")
        assertEquals(listOf("inspector|clave123|501"), filas("SELECT nombre, clave, codigo FROM usuario"))
        assertEquals(listOf("10|OCTAVO A|1", "20|NOVENO B|2"), filas("SELECT id_curso, nombre, horario FROM curso"))
        // The four subqueries return one row, and splitting it on '|' gives the counts in order:
        // tipo_falta, quimestre, parcial, periodo.
        assertEquals(listOf("4", "3", "3", "1"), filas("SELECT (SELECT count(*) FROM tipo_falta), (SELECT count(*) FROM quimestre)," +
                " (SELECT count(*) FROM parcial), (SELECT count(*) FROM periodo)").single().split("|"))
        assertEquals(listOf("1001|ANDRADE LUIS|10", "1002|BRAVO MARIA|10", "2001|CEVALLOS ANA|20", "2002|DUENAS JOSE|20"),
            filas("SELECT cod_alumno, nombre, id_curso FROM alumno ORDER BY cod_alumno"))
    }

    @Test
    fun onLineLoginWithAWrongPasswordSaysWhyAndStoresNothing() {
        val main = loginEnLinea("otra")
        toast("Clave incorrecta")
        // Runs any work still queued after the toast, so a late startActivity would be caught by
        // the null check below.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertEquals(emptyList<String>(), filas("SELECT nombre FROM usuario"))
    }

    @Test
    fun onLineLoginWithoutNetworkSaysSo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A null active network makes the connectivity check fail. The toast is read right after
        // the click with no waiting, which requires the message to be posted during the click
        // itself.
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main.findViewById<Switch>(R.id.swEnLinea).isChecked = true
        main.findViewById<Button>(R.id.btnAceptar).performClick()
        assertEquals("NO DISPONE DE INTERNET", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hourSyncSendsPendingRowsThenReloadsTheTimetable() {
        // The pending hour row added next makes the first reload below show a refusal dialog.
        // Sending must come first, then the reload succeeds.
        usuarioLocal(AlumnoKot("2001", "1", "20", "CEVALLOS ANA", "A"))
        db.addHoraAsist(RegAsistencia("0", "1", "1003", "2", "20", "09/12/2026", "2026-12-09 07:05:00.000", "1", "1", "1"))
        val pantalla = Robolectric.buildActivity(SincronizarHoras::class.java).setup().get()

        pantalla.findViewById<Button>(R.id.btnInfoUsuario).performClick()
        assertEquals("No se pudo cargar la información existen regitros pendientes de envío.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        pantalla.findViewById<Button>(R.id.btnEnviar).performClick()
        toast("1 REGISTROS RECIBIDOS")
        // After the server accepts the row, its sincronizado value becomes 3. This is the state
        // the later reload and delete checks treat as no longer pending.
        assertEquals(listOf("3"), filas("SELECT sincronizado FROM asistencia_hora_det"))

        pantalla.findViewById<Button>(R.id.btnInfoUsuario).performClick()
        toast("REGISTROS COPIADOS CORRECETAMENTE")
        // Counts after the reload: 2 hora_clase rows, 2 vista_materia rows and 8 horario_materia
        // rows.
        assertEquals(listOf("2", "2", "8"), filas("SELECT (SELECT count(*) FROM hora_clase), (SELECT count(*) FROM vista_materia)," +
                " (SELECT count(*) FROM horario_materia)").single().split("|"))
        assertEquals(listOf("100|1", "101|2"), materias())

        pantalla.findViewById<Button>(R.id.btnCopiarHoras).performClick()
        assertEquals(SincronizarParciales::class.java.name, shadowOf(pantalla).nextStartedActivity.component!!.className)
    }

    @Test
    fun hourRowsComeBackForTheChosenQuimestreAndParcial() {
        usuarioLocal(AlumnoKot("2002", "2", "20", "DUENAS JOSE", "A"))
        db.addQuimestre(QuimestreKot("1", "PRIMER QUIMESTRE"))
        db.addParcial(ParcialKot("2", "SEGUNDO PARCIAL"))
        val pantalla = Robolectric.buildActivity(SincronizarParciales::class.java).setup().get()
        val quimestre = pantalla.findViewById<Spinner>(R.id.spinQuimParciales)
        val parcial = pantalla.findViewById<Spinner>(R.id.spinParcialParciales)
        val boton = pantalla.findViewById<Button>(R.id.btnSincroParciales)

        // The first click shows that spinner index 0 is refused as a choice. The quimestre is
        // checked before the parcial, which is why each setSelection(1) below gets past one check.
        boton.performClick()
        assertEquals("Debe seleccionar un Quimestre", ShadowToast.getTextOfLatestToast())
        quimestre.setSelection(1)
        boton.performClick()
        assertEquals("Debe seleccionar un Parcial", ShadowToast.getTextOfLatestToast())
        parcial.setSelection(1)
        boton.performClick()
        toast("REGISTROS COPIADOS CORRECTAMENTE")
        // The row the server returns is stored with the chosen quimestre 1 and parcial 2, and with
        // sincronizado 3.
        assertEquals(listOf("1|1000|1|20|07/12/2026|1|2|3"), filas("SELECT _alum_codigo, _homa_codigo, _tiah_codigo, _id_curso," +
                " fecha_asistencia, id_quimestre, id_parcial, sincronizado FROM asistencia_hora_det"))
    }

    @Test
    fun dailyProcessesSendReloadOpenAndDelete() {
        usuarioLocal(AlumnoKot("1001", "1", "10", "ANDRADE LUIS", "A"))
        db.addAtrasoFalta(AtrasoFaltaKot(0, 1, 1, 10, 1, 501, "10/12/2026", 1, "2026-12-10 07:20:00.000", "1"))
        val pantalla = Robolectric.buildActivity(MenuProcDias::class.java).setup().get()

        // Sending happens first, so the atraso_falta row is no longer pending when the reload and
        // the delete further down run.
        pantalla.findViewById<Button>(R.id.btnEnviaAsistencia).performClick()
        toast("1 REGISTROS RECIBIDOS")
        assertEquals(listOf("3"), filas("SELECT sincronizado FROM atraso_falta"))

        pantalla.findViewById<Button>(R.id.btnDatosUsuario).performClick()
        toast("REGISTROS COPIADOS CORRECETAMENTE")
        assertEquals(listOf("4", "8"), filas("SELECT (SELECT count(*) FROM alumno), (SELECT count(*) FROM horario_materia)").single().split("|"))
        assertEquals(listOf("100|1", "101|2"), materias())

        pantalla.findViewById<Button>(R.id.btnSincronizarDias).performClick()
        assertEquals(SincronizarAsistenciaDias::class.java.name, shadowOf(pantalla).nextStartedActivity.component!!.className)

        // Delete clears alumno, curso and atraso_falta, and it confirms this with a dialog rather
        // than a toast.
        pantalla.findViewById<Button>(R.id.btnBorrar).performClick()
        assertEquals("Datos Borrados Correctamente", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(listOf("0|0|0"), filas("SELECT (SELECT count(*) FROM alumno), (SELECT count(*) FROM curso), (SELECT count(*) FROM atraso_falta)"))
    }

    @Test
    fun deleteKeepsTheDataWhileHourRowsArePending() {
        usuarioLocal(AlumnoKot("2001", "1", "20", "CEVALLOS ANA", "A"))
        // Same hour row as in the sync test but with a different final argument. With this row
        // present, delete shows no dialog at all and leaves every row in place.
        db.addHoraAsist(RegAsistencia("0", "1", "1003", "2", "20", "09/12/2026", "2026-12-09 07:05:00.000", "1", "1", "2"))
        val pantalla = Robolectric.buildActivity(MenuProcDias::class.java).setup().get()
        pantalla.findViewById<Button>(R.id.btnBorrar).performClick()
        // Null means no alert dialog was shown during this test, neither a confirmation nor a
        // refusal.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("1|1"), filas("SELECT (SELECT count(*) FROM alumno), (SELECT count(*) FROM asistencia_hora_det)"))
    }

    /**
     * A pending daily row also blocks the reload on the hour screen, so each screen's check covers
     * the other process's table too.
     */
    @Test
    fun reloadKeepsTheDataWhileDailyRowsArePending() {
        usuarioLocal(AlumnoKot("1001", "1", "10", "ANDRADE LUIS", "A"))
        db.addAtrasoFalta(AtrasoFaltaKot(0, 1, 1, 10, 1, 501, "10/12/2026", 1, "2026-12-10 07:20:00.000", "1"))
        val pantalla = Robolectric.buildActivity(SincronizarHoras::class.java).setup().get()
        pantalla.findViewById<Button>(R.id.btnInfoUsuario).performClick()
        assertEquals("No se pudo cargar la información existen regitros pendientes de envío.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(listOf("1|1"), filas("SELECT (SELECT count(*) FROM alumno), (SELECT count(*) FROM atraso_falta)"))
    }

    @Test
    fun reloadOfAUserTheServerDoesNotKnowClosesTheWaitDialog() {
        // 999 is a code the server does not know. The test passes only if the activity's wait
        // dialog is closed after the failed reply, and it times out otherwise.
        GlobalVariable.codNotes = "999"
        val pantalla = Robolectric.buildActivity(SincronizarHoras::class.java).setup().get()
        pantalla.findViewById<Button>(R.id.btnInfoUsuario).performClick()
        esperar { pantalla.dialog?.isShowing == false }
    }

    @Test
    fun dailyRowsComeBackForTheChosenTrimestre() {
        usuarioLocal(AlumnoKot("1002", "2", "10", "BRAVO MARIA", "A"))
        db.addQuimestre(QuimestreKot("1", "PRIMER TRIMESTRE"))
        val pantalla = Robolectric.buildActivity(SincronizarAsistenciaDias::class.java).setup().get()
        // Index 1 is the single trimestre added above. This screen has no parcial spinner, but the
        // stored row still carries parcial 1.
        pantalla.findViewById<Spinner>(R.id.spinQuimParciales).setSelection(1)
        pantalla.findViewById<Button>(R.id.btnSincroParciales).performClick()
        toast("REGISTROS COPIADOS CORRECTAMENTE")
        assertEquals(listOf("1|1|10|1|501|01/12/2026|2|3"), filas("SELECT id_quimestre, id_parcial, _id_curso, _id_alumno, _id_usuario," +
                " fecha, _id_tipo_falta, sincronizado FROM atraso_falta"))
    }

    @Test
    fun syncWithAPasswordTheServerRefusesShowsItsReason() {
        // The stored password differs from the one the server accepts, so the sync is refused. The
        // server's reason is shown as a toast, and atraso_falta stays empty.
        db.addUsuario(Usuario(0, "inspector", "vieja", 501, 0))
        db.addQuimestre(QuimestreKot("1", "PRIMER TRIMESTRE"))
        val pantalla = Robolectric.buildActivity(SincronizarAsistenciaDias::class.java).setup().get()
        pantalla.findViewById<Spinner>(R.id.spinQuimParciales).setSelection(1)
        pantalla.findViewById<Button>(R.id.btnSincroParciales).performClick()
        toast("Usuario o clave incorrectos")
        assertEquals(emptyList<String>(), filas("SELECT * FROM atraso_falta"))
    }

    @Test
    fun logLineReachesTheLogServer() {
        // nanoTime makes the line unique, so text left in the log file by an earlier run cannot
        // satisfy the wait.
        val linea = "prueba de log " + System.nanoTime()
        Utilitario().milogError(linea)
        // A relative path, resolved against the test JVM's working directory, where the server
        // writes the lines it receives.
        val log = File("stubs/run/applog.txt")
        esperar { log.exists() && log.readLines().contains(linea) }
        assertTrue(log.readLines().contains(linea))
    }
}
