/*
 * Carries one attendance row between the screen and NotesDbHelper, both as a search key and as
 * data to insert.
 */
package com.jalrovia.notesinspeccion.horas

class RegAsistencia(
    var codigo: String?,
    var alumno: String?,
    var hora: String?,
    var tipo: String?,
    var curso: String?,
    var fechaAsist: String?,
    var fechaReg: String?,
    var quimestre: String,
    var parcial: String,
    var sincronizado: String
)
