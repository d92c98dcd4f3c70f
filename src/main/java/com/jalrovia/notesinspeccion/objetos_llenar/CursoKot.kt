package com.jalrovia.notesinspeccion.objetos_llenar

/** A row of table curso; horario 1 is daily attendance, 2 attendance per class hour. */
class CursoKot(
    var codigo: String?,
    var nombre: String?,
    var paralelo: String?,
    var orden: String?,
    var horario: String?
)
