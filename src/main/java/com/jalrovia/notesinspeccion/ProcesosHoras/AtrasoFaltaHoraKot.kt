/*
 * Non-null holder with the same nine string fields as AtrasoFaltaH, each set through the
 * constructor.
 */
package com.jalrovia.notesinspeccion.ProcesosHoras

class AtrasoFaltaHoraKot(
        var codigo:String,
        var alumno:String,
        var hora:String,
        var tipo:String,
        var curso:String,
        var quimestre:String,
        var parcial:String,
        var fechaAsist:String,
        var fechaReg:String
)
