package com.jalrovia.notesinspeccion.horas

/**
 * Holds codes and display names as two separate lists of the same length.
 */
class RegistroCombo (
        var codigo: ArrayList<String>,
        var nombre: ArrayList<String>
        ) {

}
