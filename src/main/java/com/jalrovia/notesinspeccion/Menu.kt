/*
 * Main screen of the app that shows a fixed layout plus an options menu inflated from
 * menu_principal. Picking a menu entry opens the screen tied to that entry's id through an
 * explicit Intent and marks the event handled. Ids it does not recognise go to the superclass
 * handler. It keeps no state of its own between calls.
 */
package com.jalrovia.notesinspeccion

import android.content.Intent
import android.os.Bundle
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.jalrovia.notesinspeccion.ProcesosHoras.SincronizarHoras
import com.jalrovia.notesinspeccion.ayuda.Ayuda
import com.jalrovia.notesinspeccion.dias.IngresoDias
import com.jalrovia.notesinspeccion.horas.IngresoHoras
import com.jalrovia.notesinspeccion.horas_dia.IngresoHorasDias
import com.jalrovia.notesinspeccion.procesosDias.MenuProcDias
import com.jalrovia.notesinspeccion.reportesHoras.ReportesHoras
import com.jalrovia.notesinspeccion.resporteDias.MenuRepDiarios
import com.jalrovia.notesinspeccion.version.Version

class Menu : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
    }

    /**
     * Returning true is what makes the inflated menu appear; returning false would keep it hidden
     * even though the items were inflated.
     */
    override fun onCreateOptionsMenu(menu: android.view.Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_principal , menu)
        return true
    }

    /**
     * Each branch follows the same pattern: build an explicit Intent to one fixed activity class,
     * start it, and return true so the system treats the selection as consumed. To add a menu
     * entry, add an item to menu_principal and a matching branch here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        when (item.itemId) {
            R.id.m_ayuda -> {
                // The application context only supplies the package used to resolve the target
                // class. The new screen is still launched from this activity through its own
                // startActivity.
                val intentAdd = Intent ( getApplicationContext(), Ayuda::class.java )
                startActivity( intentAdd )
                return true
            }
            R.id.m_informacion -> {
                val intentAdd = Intent ( getApplicationContext(), Version::class.java )
                startActivity( intentAdd )
                return true
            }
            R.id.m_ing_asist_horas_dia -> {
                val intentAdd = Intent ( getApplicationContext(), IngresoHorasDias::class.java )
                startActivity( intentAdd )
                return true
            }
            R.id.m_ing_dias -> {
                val intentAdd = Intent ( getApplicationContext(), IngresoDias::class.java )
                startActivity( intentAdd )
                return true
            }
            R.id.m_ing_horas -> {
                val intentAdd = Intent ( getApplicationContext(), IngresoHoras::class.java )
                startActivity( intentAdd )
                return true
            }
            R.id.m_pro_dias -> {
                val intentAdd = Intent ( getApplicationContext(), MenuProcDias::class.java )
                startActivity( intentAdd )
                return true
            }
            R.id.m_pro_horas -> {
                val intentAdd = Intent ( getApplicationContext(), SincronizarHoras::class.java )
                startActivity( intentAdd )
                return true
            }
            R.id.m_rep_asist_horas -> {
                val intentAdd = Intent ( getApplicationContext(), ReportesHoras::class.java )
                startActivity( intentAdd )
                return true
            }
            // Any id not matched by a branch goes to the superclass default handling. This
            // includes an item added to menu_principal without a branch here.
            R.id.m_reporte_dias -> {
                val intentAdd = Intent ( getApplicationContext(), MenuRepDiarios::class.java )
                startActivity( intentAdd )
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
