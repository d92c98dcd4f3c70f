package com.jalrovia.notesinspeccion.objetos_carga

/** A timetable slot of table horario_materia: the subject vima is taught on day dia at hour hora. */
class HorarioMateria(
    var codigo: String?,
    var dia: String?,
    var hora: String?,
    var vima: String?
)
