package com.jalrovia.notesinspeccion

import android.os.Looper
import java.io.IOException
import java.net.Socket
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts stubs/server.py once for the test JVM unless a stand-in already answers on port 443. */
object StubServer {
    fun iniciar() {
        if (responde()) return
        val proceso = ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { proceso.destroy() })
        val salida = proceso.inputStream.bufferedReader()
        while (true) {
            val linea = salida.readLine() ?: error("stubs/server.py stopped before it was ready")
            if (linea == "ready") break
        }
        Thread { salida.forEachLine { } }.apply { isDaemon = true }.start()
    }

    private fun responde() = try {
        Socket("127.0.0.1", 443).close(); true
    } catch (e: IOException) {
        false
    }
}

/** Runs the main looper, where Volley delivers its replies, until [hecho] holds or 20 s pass. */
fun esperar(hecho: () -> Boolean) {
    val fin = System.currentTimeMillis() + 20_000
    while (!hecho()) {
        check(System.currentTimeMillis() < fin) { "timed out waiting for the app" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}

/** The rows of a query on the app's database, each as its columns joined by '|'. */
fun filas(sql: String): List<String> =
    NotesDbHelper(RuntimeEnvironment.getApplication(), null).readableDatabase.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) ?: "" } else null }.toList()
    }
