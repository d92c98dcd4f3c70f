/*
 * Gson target that holds the list of attendance rows under the JSON key datos.
 */
package com.jalrovia.notesinspeccion.ProcesosHoras

class ArregloAtrasoFaltaH {

    var datos: ArrayList<AtrasoFaltaH>? = null
    get() {
        return field
    }
    set(datos) {
        field = datos
    }



}
