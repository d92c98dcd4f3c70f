/*
 * Fills the version screen at creation: asks the package manager for this installed package's
 * versionName and writes it into txtVersion, after the lbl_version text and a space.
 */
package com.jalrovia.notesinspeccion.version

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalrovia.notesinspeccion.R

/** Shows the app's name and the versionName of its manifest. */
class Version : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.txtVersion).text = getString(R.string.lbl_version) + " " + version
    }
}
