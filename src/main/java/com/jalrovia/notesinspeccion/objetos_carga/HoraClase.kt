package com.jalrovia.notesinspeccion.objetos_carga

/** A class hour of table hora_clase; hora_i and hora_f are times such as "07:00:00". */
class HoraClase(
    var codigo: String?,
    var jornada: String?,
    var ciclo: String?,
    var estado: String?,
    var hora_i: String?,
    var hora_f: String?
)
