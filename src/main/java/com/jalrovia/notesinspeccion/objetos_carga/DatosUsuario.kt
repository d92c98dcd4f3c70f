package com.jalrovia.notesinspeccion.objetos_carga

import com.jalrovia.notesinspeccion.objetos_llenar.AlumnoKot
import com.jalrovia.notesinspeccion.objetos_llenar.CursoKot
import com.jalrovia.notesinspeccion.objetos_llenar.ParcialKot
import com.jalrovia.notesinspeccion.objetos_llenar.QuimestreKot
import com.jalrovia.notesinspeccion.objetos_llenar.TipoFaltaKot

/**
 * The school data that cargarInformacionInspeccion.php sends for a user, as Gson fills it. A list
 * the reply leaves out stays null.
 */
class DatosUsuario {
    var tipo_faltas: List<TipoFaltaKot>? = null
    var periodo: String = ""
    var curso: List<CursoKot>? = null
    var quimestre: List<QuimestreKot>? = null
    var parcial: List<ParcialKot>? = null
    var alumnos: List<AlumnoKot>? = null
    var hora_clase: List<HoraClase>? = null
    var vista_materia: List<VistaMateria>? = null
    var horario_materia: List<HorarioMateria>? = null
}
