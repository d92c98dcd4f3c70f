package com.jalrovia.notesinspeccion.horas

/**
 * Holds codes and display names as two separate lists, whose entries may be null.
 */
class RegistroCombo (
        var codigo: ArrayList<String?>,
        var nombre: ArrayList<String?>
        ) {

}
