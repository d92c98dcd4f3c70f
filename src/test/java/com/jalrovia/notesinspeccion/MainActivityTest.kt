/*
 * Runs the login screen under Robolectric against one stored user: ana, with password secreta and
 * server code 77, added before each test with remember off. Tests type into the fields, then press
 * Aceptar or flip the remember switch. They check the started screen, the toast, the login globals
 * and what a later fresh screen fills in.
 */
package com.jalrovia.notesinspeccion

import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import org.robolectric.RuntimeEnvironment
import com.jalrovia.notesinspeccion.objetos_carga.Usuario
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 1 and 3: off-line login and the remembered user. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun usuario() {
        // Resets the login globals to logged-out values, so a login that passes shows up as their
        // change.
        GlobalVariable.usuarioLog = "0"
        GlobalVariable.codNotes = "0"
        NotesDbHelper(RuntimeEnvironment.getApplication(), null).addUsuario(Usuario(0, "ana", "secreta", 77, 0))
    }

    private fun login(usuario: String, clave: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<EditText>(R.id.edtx_usuario).setText(usuario)
        main.findViewById<EditText>(R.id.edt_clave).setText(clave)
        main.findViewById<Button>(R.id.btnAceptar).performClick()
        return main
    }

    @Test
    fun offLineLoginOpensMenu() {
        // A matching name and password in table usuario open Menu with no server, and copy the
        // user's code 77 into codNotes.
        val main = login("ana", "secreta")
        assertEquals(Menu::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("77", GlobalVariable.codNotes)
        assertEquals("1", GlobalVariable.usuarioLog)
    }

    @Test
    fun wrongPasswordSaysNotFound() {
        val main = login("ana", "otra")
        assertEquals(main.getString(R.string.txt_no_encontrado), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun rememberedUserFillsTheFieldsAtNextStart() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        first.findViewById<EditText>(R.id.edtx_usuario).setText("ana")
        // Turning the switch on with only the name typed stores the remember flag. The password is
        // never typed, yet the next start fills in secreta from the stored row.
        first.findViewById<Switch>(R.id.swRecordar).isChecked = true

        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("ana", next.findViewById<EditText>(R.id.edtx_usuario).text.toString())
        assertEquals("secreta", next.findViewById<EditText>(R.id.edt_clave).text.toString())
        assertEquals(true, next.findViewById<Switch>(R.id.swRecordar).isChecked)

        // switching it off forgets the user and clears the fields
        next.findViewById<Switch>(R.id.swRecordar).isChecked = false
        // Forgetting takes effect as soon as the switch goes off: the field empties now, and a
        // third start finds nothing to fill in.
        assertEquals("", next.findViewById<EditText>(R.id.edtx_usuario).text.toString())
        val third = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("", third.findViewById<EditText>(R.id.edtx_usuario).text.toString())
    }

    @Test
    fun rememberWithoutUserAsksForOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Switch>(R.id.swRecordar).isChecked = true
        assertEquals("Debe ingresar un usuario", ShadowToast.getTextOfLatestToast())
    }
}
