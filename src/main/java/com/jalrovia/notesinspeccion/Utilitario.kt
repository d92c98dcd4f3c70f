/*
 * Stateless helpers for activities: a centred long toast, a one-button alert, a connectivity check
 * and a fire-and-forget remote error log. None of them share state, so a fresh instance can be
 * created wherever one is needed.
 */
package com.jalrovia.notesinspeccion

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.Gravity
import android.widget.Toast
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Utilitario {

    fun MiToast(contexto:Context, mensaje:String)
    {
        val mitoast  = Toast.makeText( contexto , mensaje , Toast.LENGTH_LONG )
        // OR-ing the horizontal and vertical gravities centres the toast both ways, and the zero
        // offsets keep it exactly at the centre.
        mitoast.setGravity( Gravity. CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL  , 0, 0);
        mitoast.show()
    }

    fun messagebox( context : Activity, titulo : String, mensaje : String)
    {
        val builder = AlertDialog.Builder(context)
        builder.setTitle( titulo )
        builder.setMessage( mensaje )
        // An empty listener is enough, because the dialog closes itself when a button is tapped.
        builder.setPositiveButton( "OK" ) { dialogInterface, i ->
        }
        builder.show()
    }

    fun hayInternet(context: Context):Boolean{

        val connectivityManager= context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo // archivo debe tener /// <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/> para saber el estado

        // Returns false both when there is no active network (null) and when one exists but is not
        // connected.
        return  networkInfo!= null && networkInfo.isConnected
    }

    fun milogError(mensaje : String )
    {
        // The call runs in GlobalScope on the IO dispatcher, so the caller returns at once and the
        // request is not tied to any activity's lifecycle.
        GlobalScope.launch(Dispatchers.IO) {

            try {

                // Envía el mensaje al servidor de log; la respuesta no se lee
                val connection = URL("https://app-logs.example/appkotlin/appLog.php?param=" + URLEncoder.encode(mensaje, "UTF-8")).openConnection()
                // Opening the input stream sends the request, and closing it straight away throws
                // the reply away. The message is URL-encoded as UTF-8, so "a b" is sent as "a+b".
                connection.getInputStream().close()

                withContext(Dispatchers.Main) {
                }

            } catch (e: java.lang.Exception) {
                // Failures are only printed, never rethrown, so a failed log call cannot crash the
                // caller.
                e.printStackTrace()

                withContext(Dispatchers.Main) {
                }
            }
        }
    }

}
