package com.jalrovia.notesinspeccion

import com.jalrovia.notesinspeccion.horas.ParamAsistencia

/**
 * Process-wide singleton. Every value goes back to these defaults whenever the process is
 * recreated.
 */
object GlobalVariable {
    var usuarioLog = "0"
    var codNotes = "0"
    var nomAlumno  = ""

    var datosConsulta = ParamAsistencia()/////POR AQUI SE AÑADEN LAS VARIABLE GLOBALES
}
