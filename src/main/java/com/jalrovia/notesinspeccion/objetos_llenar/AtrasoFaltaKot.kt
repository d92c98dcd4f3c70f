package com.jalrovia.notesinspeccion.objetos_llenar

/**
 * A row of table atraso_falta. tipo: 1 atraso, 2 falta injustificada, 3 falta justificada, 4 none.
 * sincromizado: "1" new, "2" modified, "3" sent to the server.
 */
class AtrasoFaltaKot(
    var codigo: Int,
    var quimestre: Int,
    var parcial: Int,
    var curso: Int,
    var alumno: Int,
    var usuario: Int,
    var fecha: String,
    var tipo: Int,
    var fechaReg: String,
    var sincromizado: String
)
