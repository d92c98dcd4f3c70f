package com.jalrovia.notesinspeccion.objetos_llenar

/** A row of table quimestre: the server's code and its name. */
class QuimestreKot(
    var codigo: String?,
    var nombre: String?
)
