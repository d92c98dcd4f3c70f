/*
 * Holds the selection for an attendance query: student name, quimestre, parcial, course code and
 * date. The no-argument constructor leaves all five fields null, and the other constructor sets
 * all five.
 */
package com.jalrovia.notesinspeccion.horas

class ParamAsistencia() {
    constructor(
        nombreAlumno: String,
        quimestre: String,
        parcial: String,
        curso: String,
        fecha: String
    ) : this() {
        this.nombreAlumno = nombreAlumno
        this.quimestre = quimestre
        this.parcial = parcial
        this.curso = curso
        this.fecha = fecha
    }

    var nombreAlumno:String? = null
    var quimestre:String? = null
    var parcial:String? = null
    var curso:String? = null
    var fecha:String? = null
}
