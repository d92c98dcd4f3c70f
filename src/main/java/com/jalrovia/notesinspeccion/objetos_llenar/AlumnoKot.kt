package com.jalrovia.notesinspeccion.objetos_llenar

/** A student of a course, table alumno; codigo is the student's code on the server. */
class AlumnoKot(
    var codigo: String?,
    var no: String?,
    var curso: String?,
    var nombre: String?,
    var estadoAl: String?
)
