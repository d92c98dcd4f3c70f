/*
 * Shows a menu of five buttons, each of which opens one report activity of this package. fBotones
 * runs from onCreate after setContentView, because findViewById can only find the buttons once the
 * layout is inflated. Each click starts a new activity with a plain Intent that carries no extras,
 * so every report loads its own data from the database.
 */
package com.jalrovia.notesinspeccion.resporteDias

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.R

class  MenuRepDiarios : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_rep_diarios)

        fBotones()
    }

    /**
     * Looks up the five buttons by id and binds each one to its target activity; one listener per
     * button is registered.
     */
    fun fBotones (){
        val btnCurso = findViewById<Button>(R.id.btnRepAsisDiariaDias)
        val btnAlumno= findViewById<Button>(R.id.btnRepAlumnoDiario)
        val btnFechaGen= findViewById<Button>(R.id.btnRepGenDiario)
        val btnPendEnDias = findViewById<Button>(R.id.btnRepPenEnvioDias)
        val btnRepCursosDias = findViewById<Button>(R.id.btnRepCursosDias)

        // The Intent is built from applicationContext, but startActivity is called on this
        // activity, so the report opens on top of the menu.
        btnCurso.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepAsisDiariaDias::class.java)
            startActivity(intentAdd)
        }

        btnAlumno.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepAsisAlumDiarios::class.java)
            startActivity(intentAdd)
        }

        btnFechaGen.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepFechaGeneralDias::class.java)
            startActivity(intentAdd)
        }

        btnPendEnDias.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepPendienteEnvioDias::class.java)
            startActivity(intentAdd)
        }

        btnRepCursosDias.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepCursosDias::class.java)
            startActivity(intentAdd)
        }

    }
}
