package com.jalrovia.notesinspeccion.objetos_llenar

/** A row of table tipo_falta: the server's code and its name. */
class TipoFaltaKot(
    var codigo: String?,
    var nombre: String?
)
