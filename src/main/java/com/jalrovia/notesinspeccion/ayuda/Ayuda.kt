/*
 * Shows the help screen, where each of the two buttons opens a fixed YouTube video. A tap first
 * tries the YouTube app through a vnd.youtube URI. If no activity can handle that URI, it opens
 * the web watch URL instead.
 */
package com.jalrovia.notesinspeccion.ayuda

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.jalrovia.notesinspeccion.R

class Ayuda : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayuda)
        botones()
    }

    private fun openYoutubeLink(youtubeID: String) {
        val intentApp = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$youtubeID"))
        val intentBrowser = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://www.youtube.com/watch?v=$youtubeID")
        )
        // ActivityNotFoundException is thrown only when no installed app accepts the vnd.youtube
        // URI, so the http intent is started just in that case. A failure to start the browser
        // intent is not caught here.
        try {
            startActivity(intentApp)
        } catch (ex: ActivityNotFoundException) {
            startActivity(intentBrowser)
        }
    }

    private fun botones() {
        val btnAyuda1: Button = findViewById(R.id.btnAyuda1)
        val btnAyuda2: Button = findViewById(R.id.btnAyuda2)
        btnAyuda1.setOnClickListener { openYoutubeLink("syrpVHEbOhI") }
        btnAyuda2.setOnClickListener { openYoutubeLink("GzxdCeCXeyw") }
    }
}
