/*
 * Gson-filled record for one attendance row received from the server. Each property is a nullable
 * string that Gson sets by matching the field name to a JSON key, so a key missing from the
 * payload leaves the property null. Callers that call toString() on a null property get the text
 * "null" instead of an exception.
 */
package com.jalrovia.notesinspeccion.ProcesosHoras

class AtrasoFaltaH {

    var codigo:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    var alumno:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }


    var hora:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }


    var tipo:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }



    var curso:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }


    var quimestre:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }


    var parcial:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }


    var fechaAsist:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    var fechaReg:String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }
}
