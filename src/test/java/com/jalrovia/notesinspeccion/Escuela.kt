package com.jalrovia.notesinspeccion

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import com.jalrovia.notesinspeccion.objetos_carga.HoraClase
import com.jalrovia.notesinspeccion.objetos_carga.HorarioMateria
import com.jalrovia.notesinspeccion.objetos_carga.VistaMateria
import com.jalrovia.notesinspeccion.objetos_llenar.AlumnoKot
import com.jalrovia.notesinspeccion.objetos_llenar.CursoKot
import com.jalrovia.notesinspeccion.objetos_llenar.ParcialKot
import com.jalrovia.notesinspeccion.objetos_llenar.QuimestreKot
import com.jalrovia.notesinspeccion.objetos_llenar.TipoFaltaKot
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A small school loaded as the app loads it, through NotesDbHelper's add methods: OCTAVO A takes
 * daily attendance (horario 1), NOVENO B attendance per class hour (horario 2) with two hours on
 * Monday and one on Tuesday. [periodos] names the quimestre table's rows, codes 1, 2, ...
 */
fun escuela(vararg periodos: String) {
    val db = NotesDbHelper(RuntimeEnvironment.getApplication(), null)
    listOf("ATRASO", "FALTA INJUSTIFICADA", "FALTA JUSTIFICADA", "ASISTE").forEachIndexed { i, n -> db.addTipoFalta(TipoFaltaKot("${i + 1}", n)) }
    db.addCurso(CursoKot("10", "OCTAVO A", "A", "1", "1"))
    db.addCurso(CursoKot("20", "NOVENO B", "B", "2", "2"))
    periodos.forEachIndexed { i, n -> db.addQuimestre(QuimestreKot("${i + 1}", n)) }
    listOf("PRIMER PARCIAL", "SEGUNDO PARCIAL").forEachIndexed { i, n -> db.addParcial(ParcialKot("${i + 1}", n)) }
    db.addAlumno(AlumnoKot("1001", "1", "10", "ANDRADE LUIS", "A"))
    db.addAlumno(AlumnoKot("1002", "2", "10", "BRAVO MARIA", "A"))
    db.addAlumno(AlumnoKot("2001", "1", "20", "CEVALLOS ANA", "A"))
    db.addAlumno(AlumnoKot("2002", "2", "20", "DUENAS JOSE", "A"))
    db.addHoraClase(HoraClase("1", "1", "1", "1", "07:00:00", "07:45:00"))
    db.addHoraClase(HoraClase("2", "1", "1", "1", "07:45:00", "08:30:00"))
    db.addVistaMateria(VistaMateria("100", "20", "1", "MATEMATICAS"))
    db.addVistaMateria(VistaMateria("101", "20", "1", "LENGUA"))
    db.addHorarioMateria(HorarioMateria("1000", "1", "1", "100"))
    db.addHorarioMateria(HorarioMateria("1001", "1", "2", "101"))
    db.addHorarioMateria(HorarioMateria("1002", "2", "1", "101"))
}

/** Picks the entry shown as [texto], as a user would, and lets the screen react. */
fun Spinner.elegir(texto: String) {
    val posicion = (0 until adapter.count).first { adapter.getItem(it).toString() == texto }
    setSelection(posicion)
    shadowOf(Looper.getMainLooper()).idle()
    if (selectedItemPosition != posicion) error("spinner did not select $texto")
}

/** Sets the date in the picker that a tap on the date field opened, and confirms it. */
fun elegirFecha(anio: Int, mes: Int, dia: Int) {
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    picker.updateDate(anio, mes - 1, dia)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The screen that [desde] started last, created from its intent. */
fun <T : Activity> abierta(desde: Activity, pantalla: Class<T>): T {
    val intent: Intent = shadowOf(desde).nextStartedActivity ?: error("no screen was started")
    if (intent.component!!.className != pantalla.name) error("started ${intent.component!!.className}")
    return org.robolectric.Robolectric.buildActivity(pantalla, intent).setup().get()
}
