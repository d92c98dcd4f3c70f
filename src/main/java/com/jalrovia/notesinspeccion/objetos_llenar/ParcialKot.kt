package com.jalrovia.notesinspeccion.objetos_llenar

/** A row of table parcial: the server's code and its name. */
class ParcialKot(
    var codigo: String?,
    var nombre: String?
)
