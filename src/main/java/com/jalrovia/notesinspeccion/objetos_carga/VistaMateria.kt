package com.jalrovia.notesinspeccion.objetos_carga

/** A subject of a course, table vista_materia. */
class VistaMateria(
    var codigo: String?,
    var curso: String?,
    var tipo: String?,
    var nombre: String?
)
