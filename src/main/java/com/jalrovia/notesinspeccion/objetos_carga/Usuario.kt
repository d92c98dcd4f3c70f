package com.jalrovia.notesinspeccion.objetos_carga

/**
 * A row of table usuario: the login name, its password, the user's code on the school server and
 * the remember flag (1 remembered, 0 not).
 */
class Usuario(
    var id: Int,
    var nombre: String,
    var clave: String,
    var codigo: Int,
    var recordar: Int
)
