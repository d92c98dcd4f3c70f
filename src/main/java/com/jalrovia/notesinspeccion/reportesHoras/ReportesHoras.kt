/*
 * Shows a menu screen whose buttons each open one hour-attendance report activity through an
 * explicit Intent. onCreate sets the layout and then wires the buttons, so the button views exist
 * when botones looks them up by id.
 */
package com.jalrovia.notesinspeccion.reportesHoras

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.jalrovia.notesinspeccion.R

class ReportesHoras : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reportes_horas)
        botones()
    }

    /**
     * Looks up the six buttons by id and gives each one a click listener that starts its report
     * activity. The intents are built on the application context and carry no extras.
     */
    fun botones() {
        val btnRep = findViewById<Button>(R.id.btnRepGen)
        val btnRepAl = findViewById<Button>(R.id.btnAlumno)
        val btnRepPendH = findViewById<Button>(R.id.btnPendiente)
        val btnRepCursosHoras = findViewById<Button>(R.id.btnRepCursosHoras)
        val btnRepHorario = findViewById<Button>(R.id.btnRepHorario)
        val btnResumenHoras = findViewById<Button>(R.id.btnResumenHoras)


        // The listener builds a new Intent on every click, so repeated taps start the target
        // activity again each time.
        btnRep.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepGenHoras::class.java)
            startActivity(intentAdd)
        }
        btnRepAl.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepAlumno::class.java)
            startActivity(intentAdd)
        }
        btnRepPendH.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepPendienteEnvioH::class.java)
            startActivity(intentAdd)
        }
        btnRepPendH.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepPendienteEnvioH::class.java)
            startActivity(intentAdd)
        }
        // Opens the per-student summary screen, where the user picks a course and a student to see
        // per-subject attendance counts.
        btnResumenHoras.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepResumenHoras::class.java)
            startActivity(intentAdd)
        }
        btnRepCursosHoras.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepCursosHoras::class.java)
            startActivity(intentAdd)
        }
        btnRepHorario.setOnClickListener {
            val intentAdd = Intent(applicationContext, RepHorario::class.java)
            startActivity(intentAdd)
        }
    }

}
