/*
 * Checks the navigation screens under Robolectric. Each main menu item must start the screen it
 * names, and the help buttons must start a view intent for their video. When nothing handles the
 * video app's scheme, the help buttons must fall back to a web address. The version screen must
 * show the manifest's versionName. Started intents are read from the shadow and then built into
 * their target screen.
 */
package com.jalrovia.notesinspeccion

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.jalrovia.notesinspeccion.ProcesosHoras.SincronizarHoras
import com.jalrovia.notesinspeccion.ayuda.Ayuda
import com.jalrovia.notesinspeccion.dias.IngresoDias
import com.jalrovia.notesinspeccion.horas.IngresoHoras
import com.jalrovia.notesinspeccion.horas_dia.IngresoHorasDias
import com.jalrovia.notesinspeccion.procesosDias.MenuProcDias
import com.jalrovia.notesinspeccion.reportesHoras.ReportesHoras
import com.jalrovia.notesinspeccion.resporteDias.MenuRepDiarios
import com.jalrovia.notesinspeccion.version.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 4, 5 and 6: the main menu, the help videos and the version screen. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @Test
    fun eachMenuItemOpensItsScreen() {
        val menu = Robolectric.buildActivity(Menu::class.java).setup().get()
        val pantallas = mapOf(
            R.id.m_ing_dias to IngresoDias::class.java,
            R.id.m_ing_horas to IngresoHoras::class.java,
            R.id.m_ing_asist_horas_dia to IngresoHorasDias::class.java,
            R.id.m_pro_dias to MenuProcDias::class.java,
            R.id.m_pro_horas to SincronizarHoras::class.java,
            R.id.m_rep_asist_horas to ReportesHoras::class.java,
            R.id.m_reporte_dias to MenuRepDiarios::class.java,
            R.id.m_ayuda to Ayuda::class.java,
            R.id.m_informacion to Version::class.java
        )
        // clickMenuItem returns whether the item was handled. Each click's intent is taken at
        // once, so the next item reads its own.
        for ((item, pantalla) in pantallas) {
            assertTrue(shadowOf(menu).clickMenuItem(item))
            val intent = shadowOf(menu).nextStartedActivity
            assertEquals(pantalla.name, intent.component!!.className)
            // the screen starts with its layout and resources
            Robolectric.buildActivity(pantalla, intent).setup()
        }
    }

    @Test
    fun helpButtonsOpenTheirVideos() {
        val ayuda = Robolectric.buildActivity(Ayuda::class.java).setup().get()
        ayuda.findViewById<Button>(R.id.btnAyuda1).performClick()
        // Each button asks for its own video id through the video app's URI scheme.
        assertEquals(Uri.parse("vnd.youtube:syrpVHEbOhI"), shadowOf(ayuda).nextStartedActivity.data)
        ayuda.findViewById<Button>(R.id.btnAyuda2).performClick()
        val intent = shadowOf(ayuda).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("vnd.youtube:GzxdCeCXeyw"), intent.data)
    }

    @Test
    fun withoutTheVideoAppTheWebAddressOpens() {
        val app = RuntimeEnvironment.getApplication()
        // With checkActivities on, Robolectric makes startActivity throw ActivityNotFoundException
        // when no registered activity resolves the intent. The video scheme therefore fails, and
        // only the http browser registered below can take the fallback.
        shadowOf(app).checkActivities(true)
        val navegador = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        shadowOf(app.packageManager).addOrUpdateActivity(navegador)
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("browser", "Browser"),
            android.content.IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        val ayuda = Robolectric.buildActivity(Ayuda::class.java).setup().get()
        ayuda.findViewById<Button>(R.id.btnAyuda1).performClick()
        // The first button falls back to the http address for the same video id.
        assertEquals(Uri.parse("http://www.youtube.com/watch?v=syrpVHEbOhI"), shadowOf(ayuda).nextStartedActivity.data)
    }

    @Test
    fun versionScreenShowsTheVersionName() {
        val version: Activity = Robolectric.buildActivity(Version::class.java).setup().get()
        // The expected text is lbl_version, a space and the test build's versionName 1.0.
        assertEquals("Versión 1.0", version.findViewById<TextView>(R.id.txtVersion).text.toString())
    }
}
