/*
 * Stores the app's local SQLite data (users, courses, students, terms, class schedules and
 * attendance marks) and gives one method for each insert, lookup, list or report. SQLiteOpenHelper
 * builds the schema once in onCreate and seeds the fixed lookup tables for attendance types,
 * weekdays and subject groups; the other tables are filled through the add methods. Most buscar
 * methods return one column of the first matching row as text, or "0" when nothing matches, so
 * callers can check for a row before adding it. The two attendance tables keep a sincronizado
 * state: rows at 1 or 2 are listed by the carga methods and moved to 3 by the sinc methods, and
 * borrarInfo clears the loaded data only when neither table has a pending row. Write methods close
 * the database when they finish, while methods that return a Cursor leave it open for the caller
 * to read and close.
 */
package com.jalrovia.notesinspeccion

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.jalrovia.notesinspeccion.horas.RegAsistencia
import com.jalrovia.notesinspeccion.horas.RegistroCombo
import com.jalrovia.notesinspeccion.objetos_carga.HoraClase
import com.jalrovia.notesinspeccion.objetos_carga.HorarioMateria
import com.jalrovia.notesinspeccion.objetos_carga.Usuario
import com.jalrovia.notesinspeccion.objetos_carga.VistaMateria
import com.jalrovia.notesinspeccion.objetos_llenar.AlumnoKot
import com.jalrovia.notesinspeccion.objetos_llenar.AtrasoFaltaKot
import com.jalrovia.notesinspeccion.objetos_llenar.CursoKot
import com.jalrovia.notesinspeccion.objetos_llenar.ParcialKot
import com.jalrovia.notesinspeccion.objetos_llenar.QuimestreKot
import com.jalrovia.notesinspeccion.objetos_llenar.TipoFaltaKot

/**
 * One helper instance opens notes.db at schema version 1; readableDatabase and writableDatabase
 * reopen the file on demand, which is why write methods can close it after each statement.
 */
class NotesDbHelper(
    context: Context, factory: SQLiteDatabase.CursorFactory?) :
SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when notes.db does not exist yet. It creates all 15 tables in one pass and inserts
     * the fixed rows for tipo_asist_hora, dia and tipo_vista, so those three tables have no add
     * methods.
     */
    override fun onCreate(db: SQLiteDatabase) {

        // Declaring _id as INTEGER PRIMARY KEY makes it the rowid, so addUsuario leaves it out and
        // SQLite assigns the next value itself.
        val USUARIO_TABLE = ("CREATE TABLE $TABLA_USUARIO("
                + "$COLUMN_ID INTEGER PRIMARY KEY,"
                + "$COLUMN_NOMBRE VARCHAR(90), "
                + "$COLUMN_CLAVE VARCHAR(90), "
                + "$COLUMN_CODIGO INTEGER, "
                + "$COLUMN_RECORDAR INTEGER)")
        db.execSQL(USUARIO_TABLE)

        // _id here is assigned by SQLite in insert order, and sec_tita holds the code supplied by
        // addTipoFalta; buscarTipoFalta looks up by the first and returns the second.
        val TIPO_FALTA_TABLE = ("CREATE TABLE $TABLA_TITA("
                + "$COL_ID_TITA INTEGER PRIMARY KEY,"
                + "$COL_SEC_TITA INTEGER ,"
                + "$COL_NOM_TITA VARCHAR(90) )")
        db.execSQL(TIPO_FALTA_TABLE)

        // periodo has a single column and no key, so inserting the same code twice stores two
        // rows; buscarPeriodo is the existence check to use first.
        val PERIODO_TABLE = ("CREATE TABLE $TABLA_PERIODO("
                + "$COL_ID_PERIODO INTEGER)")
        db.execSQL(PERIODO_TABLE)

        // curso has no primary key, so duplicate id_curso rows are possible unless callers check
        // with buscarCurso before addCurso.
        val CURSO_TABLE = ("CREATE TABLE $TABLA_CURSO("
                + "$COL_ID_CURSO INTEGER ,"
                + "$COL_NOM_CURSO VARCHAR(90), "
                + "$COL_PAR_CURSO VARCHAR(1), "
                + "$COL_ORD_CURSO INTEGER, "
                + "$COL_HOR_CURSO INTEGER)")
        db.execSQL(CURSO_TABLE)

        // quimestre and parcial have no key either, so their buscar methods are the only guard
        // against duplicate codes.
        val QUIMESTRE_TABLE = ("CREATE TABLE $TABLA_QUIMESTRE("
                + "$COL_ID_QUIMESTRE INTEGER ,"
                + "$COL_NOM_QUIMESTRE VARCHAR(90) )")
        db.execSQL(QUIMESTRE_TABLE)

        val PARCIAL_TABLE = ("CREATE TABLE $TABLA_PARCIAL("
                + "$COL_ID_PARCIAL INTEGER ,"
                + "$COL_NOM_PARCIAL VARCHAR(90) )")
        db.execSQL(PARCIAL_TABLE)

        // _id_alumno is the local key that atraso_falta and asistencia_hora_det store. cod_alumno
        // is a separate code, and the carga methods report that code instead of the local key.
        val ALUMNO_TABLE = ("CREATE TABLE $TABLA_ALUMNO("
                + "$COL_ID_ALUMNO INTEGER PRIMARY KEY ,"
                + "$COL_COD_ALUMNO INTEGER ,"
                + "$COL_NO_ALUMNO INTEGER, "
                + "$COL_CUR_ALUMNO INTEGER, "
                + "$COL_NOM_ALUMNO VARCHAR(90), "
                + "$COL_EST_ALUMNO VARCHAR(1) )")
        db.execSQL(ALUMNO_TABLE)

        // AUTOINCREMENT gives each mark a new _id_atrfal that is never reused. sincronizado is
        // text of length one and holds the states '1', '2' or '3', which the sinc and carga
        // methods compare as strings.
        val ATRASO_FALTA_TABLE = ("CREATE TABLE $TABLA_ATRASO_FALTA("
                + "$COL_ID_ATRASO_FALTA INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "$COL_A_F_QUIMESTRE INTEGER ,"
                + "$COL_A_F_PARCIAL INTEGER, "
                + "$COL_A_F_CURSO INTEGER, "
                + "$COL_A_F_ALUMNO INTEGER, "
                + "$COL_A_F_USUARIO INTEGER, "
                + "$COL_A_F_FECHA VARCHAR(10), "
                + "$COL_A_F_TIPO_A_FAL INTEGER, "
                + "$COL_A_F_FECHA_REG VARCHAR(20), "
                + "$COL_A_F_SINCRONI VARCHAR(1) )")
        db.execSQL(ATRASO_FALTA_TABLE)

        // tabla control asistencia por hora
        val TIPO_ASIST_HORA = "CREATE TABLE tipo_asist_hora ( _tiah_codigo INTEGER PRIMARY KEY,descripcion VARCHAR(45))"
        db.execSQL(TIPO_ASIST_HORA)
        // Codes 1 to 3 seeded here are the values that asistencia_hora_det._tiah_codigo refers to.
        var insertarDatos = "INSERT INTO tipo_asist_hora VALUES (1,'Falta Injustificada')"
        db.execSQL(insertarDatos)
        insertarDatos = "INSERT INTO tipo_asist_hora VALUES (2,'Falta Justificada')"
        db.execSQL(insertarDatos)
        insertarDatos = "INSERT INTO tipo_asist_hora VALUES (3,'Atraso')"
        db.execSQL(insertarDatos)

        val DIA = "CREATE TABLE dia ( _dia_codigo INTEGER PRIMARY KEY,nombre VARCHAR(45))"
        // The weekday codes seeded below, 1 for LUNES through 7 for DOMINGO, are what
        // horario_materia._dia_codigo holds and what buscarDiaSemana turns back into names.
        db.execSQL(DIA)

        insertarDatos = "INSERT INTO dia VALUES (1,'LUNES')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO dia VALUES (2,'MARTES')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO dia VALUES (3,'MIERCOLES')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO dia VALUES (4,'JUEVES')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO dia VALUES (5,'VIERNES')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO dia VALUES (6,'SABADO')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO dia VALUES (7,'DOMINGO')"
        db.execSQL(insertarDatos)

        // hora_i and hora_f are declared as time, which SQLite gives NUMERIC affinity. Clock
        // strings stay text, and recuperaHorarioDia sorts and slices them as text.
        val HORA_CLASE = "CREATE TABLE hora_clase ( _hora_codigo INTEGER PRIMARY KEY,jorn_codigo INTEGER, ciclo INTEGER, hora_i time, hora_f time )"
        db.execSQL(HORA_CLASE)

        val TIPO_VISTA_MATERIA = "CREATE TABLE tipo_vista ( _tiva_codigo INTEGER PRIMARY KEY,descripcion VARCHAR(50) )"
        db.execSQL(TIPO_VISTA_MATERIA)

        // The seeded groups are coded 1, 2, 3 and 5, and vista_materia._tiva_codigo points at
        // these codes.
        insertarDatos = "INSERT INTO tipo_vista VALUES (1,'MANDATORIAS')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO tipo_vista VALUES (2,'OPCIONALES')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO tipo_vista VALUES (3,'PROYECTOS')"
        db.execSQL(insertarDatos)

        insertarDatos = "INSERT INTO tipo_vista VALUES (5,'DESARROLLO HUMANO')"
        db.execSQL(insertarDatos)

        // A vista_materia row ties a subject name to a course through id_curso. Joins reach that
        // course from a schedule row through _vima_codigo.
        val VISTA_MATERIA = "CREATE TABLE vista_materia ( _vima_codigo INTEGER PRIMARY KEY,id_curso INTEGER, _tiva_codigo INTEGER, nombre VARCHAR(100) )"
        db.execSQL(VISTA_MATERIA)

        // Each horario_materia row places one subject view on one weekday at one class hour. Its
        // _homa_codigo is the schedule slot that hourly attendance rows point to.
        val HORARIO_MATERIA = "CREATE TABLE horario_materia ( _homa_codigo INTEGER PRIMARY KEY,_dia_codigo INTEGER, _hora_codigo INTEGER, _vima_codigo INTEGER )"
        db.execSQL(HORARIO_MATERIA)

        // One row records a student's mark for one schedule slot on one date. buscarAsistenciaHora
        // matches fecha_asistencia as text against the first ten characters of the caller's date.
        val ASISTENCIA_HORA = "CREATE TABLE asistencia_hora_det ( _ashd_codigo INTEGER PRIMARY KEY,_alum_codigo INTEGER, _homa_codigo INTEGER, _tiah_codigo INTEGER, _id_curso INTEGER, fecha_asistencia DATE, fecha_registro DATETIME, id_quimestre INTEGER, id_parcial INTEGER, sincronizado INTEGER )"
        db.execSQL(ASISTENCIA_HORA)
    }

    /**
     * Reruns the same creation script against the already opened database.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    /**
     * Sends downgrades down the same path as upgrades.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    // add usuario
    fun addUsuario(name: Usuario) {
        // Inserts one user without _id, so SQLite numbers the row. insert returns -1 on a
        // constraint failure instead of throwing.
        val values = ContentValues()
        values.put(COLUMN_NOMBRE, name.nombre) // USUARIO
        values.put(COLUMN_CLAVE, name.clave) // USUARIO
        values.put(COLUMN_CODIGO, name.codigo) // USUARIO
        values.put(COLUMN_RECORDAR, name.recordar) // ESTADO USUARIO
        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_USUARIO, null, values)
        db.close()
    }

    //Buscar todos los usuarios
    val allUsuario: Cursor
        get() {
            // The getter runs a new query each time the property is read and returns a cursor over
            // every column of usuario; the caller owns the cursor and must close it.
            val db = readableDatabase
            val selectQuery = "SELECT * FROM $TABLA_USUARIO"
            val cursor = db.rawQuery(selectQuery, null)

            return cursor
        }

    fun buscarUsuario(paramUsua: String): Cursor
    {
        // The name is bound as a parameter and matched exactly. The cursor's columns are _id,
        // codigo and nombre in that order, so callers can read them by position 0 to 2.
        val db = this.readableDatabase
        val sql = "SELECT $COLUMN_ID, $COLUMN_CODIGO, $COLUMN_NOMBRE  " +
                "FROM $TABLA_USUARIO WHERE $COLUMN_NOMBRE= ?"
        val datos = db.rawQuery(sql, arrayOf(paramUsua))

        return datos
    }

    fun buscarUsuarioCod(paramUsua: String): Cursor
    {
        // Returns only the clave column for the given codigo. The text argument is compared with
        // an INTEGER column, so SQLite converts numeric text such as "12" and it matches the
        // stored 12.
        val db = this.readableDatabase
        val sql = "SELECT $COLUMN_CLAVE  " +
                "FROM $TABLA_USUARIO WHERE $COLUMN_CODIGO= ?"
        val datos = db.rawQuery(sql, arrayOf(paramUsua))

        return datos
    }


    fun validarUsuario(usuario: String , clave: String): Cursor
    {
        // Login succeeds only when a row matches both the exact name and the exact stored clave.
        // An empty cursor means no such user.
        val db = this.readableDatabase
        val sql = " SELECT $COLUMN_ID, $COLUMN_CODIGO, $COLUMN_NOMBRE " +
                "  FROM $TABLA_USUARIO " +
                " WHERE $COLUMN_NOMBRE= ?" +
                " AND  $COLUMN_CLAVE = ?"
        val datos = db.rawQuery(sql, arrayOf(usuario, clave))

        return datos
    }

    fun recRecordarUsuario(): Cursor
    {
        // Lists every user whose recordar flag is 1. actualizarEstado sets the flag by name
        // without clearing others, so this cursor can hold several rows.
        val db = readableDatabase
        val sql = "SELECT $COLUMN_ID, $COLUMN_CODIGO, $COLUMN_NOMBRE, $COLUMN_CLAVE  FROM $TABLA_USUARIO " +
                "WHERE $COLUMN_RECORDAR=1"
        val datos = db.rawQuery(sql, null)

        return datos
    }

    fun actualizarEstado(paramEstado: Boolean, paramUsuario: String)
    {
        // Maps the flag to the stored value: true becomes 1 and false becomes 0, matching the
        // recordar=1 filter in recRecordarUsuario.
        var estadoTabla = 1
        if (paramEstado) { estadoTabla = 1 } else { estadoTabla = 0 }
        val db = this.writableDatabase
        // Only the 0 or 1 integer is written into the SQL text, and the user name is bound. Every
        // row with that name is updated.
        val sql = "UPDATE $TABLA_USUARIO SET $COLUMN_RECORDAR = $estadoTabla WHERE $COLUMN_NOMBRE= ?"
        db.execSQL(sql, arrayOf<Any>(paramUsuario))
        db.close()
    }





    //              TABLA TIPO_FALTA

    fun buscarTipoFalta(param: String): String
    {
        // Looks the row up by _id but returns its sec_tita code, or "0" when no row exists. For
        // example, a row with _id 2 and sec_tita 5 gives "5" for the argument "2".
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = "SELECT * FROM " + TABLA_TITA + " WHERE " + COL_ID_TITA + " = ?"
        val registro: Cursor = db.rawQuery(sql, arrayOf(param))
        // use closes the cursor even if reading the column throws.
        registro.use {
            if (registro.count == 0) { numero = 0 }
            else
            { registro.moveToFirst()
                val indice: Int = registro.getColumnIndex(COL_SEC_TITA)
                numero = registro.getInt(indice)
            }
        }
        return numero.toString()
    }

    fun addTipoFalta(name: TipoFaltaKot) {
        // The supplied codigo goes into sec_tita and _id is left to SQLite, so the lookup key in
        // buscarTipoFalta follows insert order rather than the code.
        val values = ContentValues()
        val codigo = name.codigo
        val nombre = name.nombre
        values.put(COL_SEC_TITA, codigo) // CODIGO
        values.put(COL_NOM_TITA, nombre)  // DESCRIPCION

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_TITA, null, values)
        db.close()
    }


    //      TABLA PERIODO

    fun addPeriodo(periodo: String) {
        // The code is passed as a string into an INTEGER column; SQLite's affinity stores numeric
        // text as an integer.
        val values = ContentValues()
        val codigo = periodo

        values.put(COL_ID_PERIODO, codigo) // CODIGO

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_PERIODO, null, values)
        db.close()
    }

    fun buscarPeriodo(param: String): String
    {
        // Returns the stored code itself when present and "0" otherwise, so the result works as an
        // existence check before addPeriodo.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = "SELECT * FROM " + TABLA_PERIODO + " WHERE " + COL_ID_PERIODO + " = ?"
        val registro: Cursor = db.rawQuery(sql, arrayOf(param))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_PERIODO)
            numero = registro.getInt(indice)
        }
        registro.close()
        return numero.toString()
    }


    //      TABLA CURSOS

    fun addCurso(name: CursoKot) {
        // All five course fields are written as given. Since the table has no key, call
        // buscarCurso first if a course may already be loaded.
        val values = ContentValues()
        val codigo = name.codigo
        val nombre = name.nombre
        val paralelo = name.paralelo
        val orden = name.orden
        val horario = name.horario

        values.put(COL_ID_CURSO, codigo) // CODIGO
        values.put(COL_NOM_CURSO, nombre)  // NOMBRE
        values.put(COL_PAR_CURSO, paralelo)
        values.put(COL_ORD_CURSO, orden)
        values.put(COL_HOR_CURSO, horario)

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_CURSO, null, values)
        db.close()
    }


    fun buscarCurso(param: String): String
    {
        // Returns the id_curso of the first row with that id, or "0". The id it returns is the
        // same one it was given, so the result only tells the caller whether the row exists.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = "SELECT * FROM " + TABLA_CURSO + " WHERE " + COL_ID_CURSO + " = ?"
        val registro: Cursor = db.rawQuery(sql, arrayOf(param))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_CURSO)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }

    fun buscarCursoNombre(param: String): String
    {
        // Turns a course name into its id_curso. If two courses share a name, the first row the
        // query returns wins.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = "SELECT * FROM " + TABLA_CURSO + " WHERE " + COL_NOM_CURSO + "= ?"
        val registro: Cursor = db.rawQuery(sql, arrayOf(param))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_CURSO)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }




    //          TABLA QUIMESTRES

    fun addQuimestre(name: QuimestreKot) {
        // Stores a term code and name; duplicates are possible because quimestre has no key.
        val values = ContentValues()
        val codigo = name.codigo
        val nombre = name.nombre

        values.put(COL_ID_QUIMESTRE, codigo) // CODIGO
        values.put(COL_NOM_QUIMESTRE, nombre)  // NOMBRE

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_QUIMESTRE, null, values)
        db.close()
    }


    fun buscarQuimestre(param: String): String
    {
        // Works like buscarPeriodo: it returns the code when present and "0" when absent.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = "SELECT * FROM " + TABLA_QUIMESTRE + " WHERE " + COL_ID_QUIMESTRE + " = ?"
        val registro: Cursor = db.rawQuery(sql, arrayOf(param))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_QUIMESTRE)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }


    //          TABLA ALUMNO
    fun addAlumno(name: AlumnoKot) {

        // The local _id_alumno is not supplied and is assigned by SQLite. cod_alumno, list number,
        // course and state are written as given.
        val values = ContentValues()
        val codigo = name.codigo
        val no = name.no
        val curso = name.curso
        val nombre = name.nombre
        val estado = name.estadoAl

        values.put(COL_COD_ALUMNO, codigo) // CODIGO
        values.put(COL_NO_ALUMNO, no)  // NO
        values.put(COL_CUR_ALUMNO, curso)  //CURSO
        values.put(COL_NOM_ALUMNO, nombre)  //NOMBRE
        values.put(COL_EST_ALUMNO, estado)  // estado

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_ALUMNO, null, values)
        db.close()
    }

//  buscarAlumno
    fun buscarAlumno(codAlumno: String, parCurso: String): String
    {
        // Finds a student by code within one course and returns the local _id_alumno, the value
        // the attendance joins compare with _id_alumno. It returns "0" when the student isn't in
        // that course.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = "SELECT * FROM " + TABLA_ALUMNO +
                " WHERE " + COL_COD_ALUMNO +
                " = ?" + "  " +
                " AND " + COL_CUR_ALUMNO +" = ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(codAlumno, parCurso))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_ALUMNO)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }

    //  buscarAlumno nombre
    fun buscarAlumnoNombre(param: String, parCurso: String): String
    {
        // Same lookup keyed by student name within a course; the first matching row's local id is
        // returned.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = "SELECT * FROM " + TABLA_ALUMNO +
                " WHERE " + COL_NOM_ALUMNO +
                " = ?" + "  " +
                " AND " + COL_CUR_ALUMNO +" = ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(param, parCurso))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_ALUMNO)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }


    // TABLA PARCIAL
    fun addParcial(name: ParcialKot) {
        // Stores a partial code and name; parcial has no key, so buscarParcial is the duplicate
        // check.
        val values = ContentValues()
        val codigo = name.codigo
        val nombre = name.nombre

        values.put(COL_ID_PARCIAL, codigo) // CODIGO
        values.put(COL_NOM_PARCIAL, nombre)  // NOMBRE

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_PARCIAL, null, values)
        db.close()
    }

    fun buscarParcial(param: String): String
    {
        // Returns the code when present and "0" when absent.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = "SELECT * FROM " + TABLA_PARCIAL + " WHERE " + COL_ID_PARCIAL + " = ?"
        val registro: Cursor = db.rawQuery(sql, arrayOf(param))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_PARCIAL)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }

    //  COMBO
    fun combo(titulo: String, tabla: String, campo: String, orden: String): ArrayList<String>
    {
        // Builds spinner entries from one column of a whole table. A table with rows a, b and c
        // gives ["SELECCIONE " + titulo, a, b, c], so spinner position p of 1 or more maps to
        // cursor row p-1. An empty table gives the single entry "NO EXISTEN REGISTROS".
        val arraylist = ArrayList<String>()
        val db = this.getReadableDatabase()
        var ordSql = ""
        // An empty orden leaves out ORDER BY, so row order is whatever SQLite returns.
        if (orden.length > 0) {  ordSql = " ORDER BY  " + orden }
        val sql  = "SELECT * FROM  " + tabla + ordSql
        val registro: Cursor = db.rawQuery(sql, null)
        if (registro.count == 0) {  arraylist.add("NO EXISTEN REGISTROS") }
        else
        {
            arraylist.add("SELECCIONE " + titulo)
            registro.moveToFirst()
            do {
                val indice: Int = registro.getColumnIndex(campo)
                arraylist.add(registro.getString(indice))
            }
            while (registro.moveToNext())
        }
        return arraylist
    }

    // COMBO FILTRO
    fun comboFiltro(titulo: String, tabla: String, campo: String, where: String, orden: String): ArrayList<String>
    {
        // where is pasted in as written, so it must be empty or a complete clause that starts with
        // WHERE. DISTINCT on the single selected column lists each value once.
        val arraylist = ArrayList<String>()
        val db = this.getReadableDatabase()
        var ordSql = ""
        if (orden.length > 0) {  ordSql = " ORDER BY  " + orden }
        val sql  = "SELECT DISTINCT " + campo + " FROM  " + tabla  + "  " + where + "  " + ordSql
        val registro: Cursor = db.rawQuery(sql, null)
        if (registro.count == 0) {  arraylist.add("NO EXISTEN REGISTROS") }
        else
        {
            arraylist.add("SELECCIONE " + titulo)
            registro.moveToFirst()
            do {
                val indice: Int = registro.getColumnIndex(campo)
                arraylist.add(registro.getString(indice))
            }
            while (registro.moveToNext())
        }
        return arraylist
    }

    /**
     * Reads only column 0 of the caller's query, so the display value must be selected first. The
     * list shape matches combo: a prompt entry, then one entry per row.
     */
    fun comboSql(titulo: String, sql: String): ArrayList<String>
    {
        val arraylist = ArrayList<String>()
        val registro: Cursor = getReadableDatabase().rawQuery(sql, null)
        if (registro.count == 0) {  arraylist.add("NO EXISTEN REGISTROS") }
        else
        {
            arraylist.add("SELECCIONE " + titulo)
            registro.moveToFirst()
            do { arraylist.add(registro.getString(0)) }
            while (registro.moveToNext())
        }
        return arraylist
    }

    fun comboSqlObj(titulo: String, sql: String): RegistroCombo
    {
        // Fills two parallel lists so that index i in the code list belongs to index i in the name
        // list. Index 0 always holds "0" with the prompt or the empty message.
        val arregloCodigo = ArrayList<String>(9)
        val arreglonombre = ArrayList<String>(9)
        val db = this.getReadableDatabase()
        var fila : RegistroCombo = RegistroCombo(arregloCodigo, arreglonombre)
        val registro: Cursor = db.rawQuery(sql, null)
        if (registro.count == 0) {  arregloCodigo.add("0")
            arreglonombre.add("NO EXISTEN REGISTROS") }
        else
        {
            arregloCodigo.add("0")
            arreglonombre.add("SELECCIONE " + titulo)
            registro.moveToFirst()
            do {
                // The query must select the name first and the code second. Rows ("A","12") and
                // ("B","15") give codes ["0","12","15"] and names ["SELECCIONE " +
                // titulo,"A","B"].
                arregloCodigo.add(registro.getString(1))
                arreglonombre.add(registro.getString(0))
            }
            while (registro.moveToNext())
            // Rebuilds the result over the filled lists once every row has been read.
            fila = RegistroCombo(arregloCodigo, arreglonombre)
        }
        registro.close()
        return fila
    }


    /**
     * Renders a query as an HTML table for reports. The number of titles sets how many cursor
     * columns are read: two titles give a title row with colspan 2, a header row with two th
     * cells, and two td cells per row taken from columns 0 and 1. A NULL column becomes the text
     * "null" when concatenated.
     */
    fun sqlTabla(sql: String, tituloRep: String, tituloCampo: ArrayList<String>): String
    {
        val db = this.getReadableDatabase()
        var tabla = ""
        val registro: Cursor = db.rawQuery(sql, null)
        if (registro.count == 0) {  tabla = "<b>NO EXISTEN REGISTROS</b>" }
        else
        {
            val numReg = tituloCampo.size
            tabla = tabla + "<tr><th colspan='" + numReg + "'>" + tituloRep + "</th></tr>"
            registro.moveToFirst()
            // agregar encabezado de campos
            var i = 0
            for (nombre in tituloCampo) {
                // Opens the tr before the first cell; the closing tag is added after the loop.
                if (i == 0) { tabla = tabla + "<tr>" }
                tabla = tabla+ "<th>" + nombre + "</th>"
                i++
            }
            tabla = tabla + "</tr>"
            // agregar registros motrados en filas de columnas
            do {
                i = 0
                for (nombre in tituloCampo) {
                    if (i == 0) { tabla = tabla + "<tr>" }
                    tabla = tabla + "<td>" + registro.getString(i) + "</td>"
                    i++
                }
                tabla = tabla + "</tr>"
            }
            while (registro.moveToNext())
        }
        registro.close()
        // The wrapper is added in both branches, so the empty message also ends up inside table
        // tags.
        tabla = "<table border='1'>" + tabla + "</table>"
        return  tabla
    }


    /**
     * Same output as sqlTabla, plus a full-width header row each time the grupo column changes
     * from the previous row. Groups A, A, B give header A, two rows, header B, one row. The query
     * must be ordered by grupo, otherwise a group that reappears gets a second header.
     */
    fun sqlTablaGrupo(sql: String, tituloRep: String, tituloCampo: ArrayList<String>, grupo: String): String
    {
        val db = this.getReadableDatabase()
        var tabla = ""
        // Holds the group value of the previous row so a header is written only when the value
        // changes.
        var grupo2 = ""
        val registro: Cursor = db.rawQuery(sql, null)
        if (registro.count == 0) {  tabla = "<b>NO EXISTEN REGISTROS</b>" }
        else
        {
            val numReg = tituloCampo.size
            tabla = tabla + "<tr><th colspan='" + numReg + "'>" + tituloRep + "</th></tr>"
            registro.moveToFirst()
            // agregar encabezado de campos
            var i = 0
            for (nombre in tituloCampo) {
                if (i == 0) { tabla = tabla + "<tr>" }
                tabla = tabla+ "<th>" + nombre + "</th>"
                i++
            }
            tabla = tabla + "</tr>"
            // agregar registros motrados en filas de columnas
            do {
                var i = 0
                for (nombre in tituloCampo) {
                    if (i == 0) {
                        // grupo is looked up by column name on every row, so it has to be a column
                        // name in the result and not a position.
                        val indice: Int = registro.getColumnIndex(grupo)
                        val grupo1 = registro.getString(indice)
                        if (grupo1 != grupo2) {tabla = tabla + "<tr><th colspan='" + numReg + "'>" + grupo1 + "</th></tr>" }
                        tabla = tabla + "<tr>"
                        grupo2 = grupo1
                    }
                    tabla = tabla + "<td>" + registro.getString(i) + "</td>"
                    i++
                }
                tabla = tabla + "</tr>"
            }
            while (registro.moveToNext())
        }
        tabla = "<table border='1'>" + tabla + "</table>"
        return  tabla
    }


    /**
     * Takes a course name and resolves it to id_curso with a subquery. It returns that course's
     * student names ordered by list number, with no prompt entry; when there are no students the
     * list holds only "NO EXISTEN REGISTROS".
     */
    fun alumnosCurso(curso: String): ArrayList<String>
    {
        val campo = COL_NOM_ALUMNO
        val arraylist = ArrayList<String>()
        val db = this.getReadableDatabase()
        val sql = " SELECT * FROM " + TABLA_ALUMNO + " WHERE " + COL_CUR_ALUMNO + " =  " +
                " (SELECT " + COL_ID_CURSO + " FROM  " + TABLA_CURSO + " where " + COL_NOM_CURSO +
                " = ?" + ")" +
                " ORDER BY " + COL_NO_ALUMNO + " "

        val registro: Cursor = db.rawQuery(sql, arrayOf(curso))
        if (registro.count == 0) {  arraylist.add("NO EXISTEN REGISTROS") }
        else {
            registro.moveToFirst()
            do {
                val indice: Int = registro.getColumnIndex(campo)
                arraylist.add(registro.getString(indice))
            }
            while (registro.moveToNext())
        }
        return arraylist
    }

    /**
     * Takes a schedule slot code, finds the course through the vista_materia and horario_materia
     * join on _vima_codigo, and returns that course's student names in alphabetical order.
     */
    fun alumnosCursoHoras(horario: String): ArrayList<String>
    {
        val campo = COL_NOM_ALUMNO
        val arraylist = ArrayList<String>()
        val db = this.getReadableDatabase()
        val sql = " SELECT *    FROM " + TABLA_ALUMNO +
                "    WHERE " + COL_CUR_ALUMNO + " = " +
                "                               (SELECT  " + COL_ID_CURSO +
                "                               FROM    " + TABLA_VISTA_MATERIA + "," +
                "                                      " + TABLA_HORARIO_MATERIA +
                "                               WHERE " + TABLA_HORARIO_MATERIA + "." + COL_VIMA_HORARIO_MATERIA + " = " +
                    TABLA_VISTA_MATERIA + "." + COL_VIMA_HORARIO_MATERIA + "\t and" +
                "                                    " + COL_ID_HORARIO_MATERIA + " = ?" +
                ") " +
                "ORDER BY " + COL_NOM_ALUMNO + " "

        val registro: Cursor = db.rawQuery(sql, arrayOf(horario))
        if (registro.count == 0) {  arraylist.add("NO EXISTEN REGISTROS") }
        else {
            registro.moveToFirst()
            do {
                val indice: Int = registro.getColumnIndex(campo)
                arraylist.add(registro.getString(indice))
            }
            while (registro.moveToNext())
        }
        return arraylist
    }

    // addAtrasoFalta
    fun addAtrasoFalta(name: AtrasoFaltaKot) {
        // Inserts one late or absence mark. _id_atrfal comes from AUTOINCREMENT, and the
        // sincromizado value written here is the state that recAtrasoFaltaCarga and borrarInfo
        // read later.
        val values = ContentValues()
        val quimestre = name.quimestre
        val parcial = name.parcial
        val curso = name.curso
        val alumno = name.alumno
        val usuario = name.usuario
        val fecha = name.fecha
        val tipo = name.tipo
        val fechaReg = name.fechaReg
        val sincromizado = name.sincromizado

        values.put(COL_A_F_QUIMESTRE, quimestre)
        values.put(COL_A_F_PARCIAL, parcial)
        values.put(COL_A_F_CURSO, curso)
        values.put(COL_A_F_ALUMNO, alumno)
        values.put(COL_A_F_USUARIO, usuario)
        values.put(COL_A_F_FECHA, fecha)
        values.put(COL_A_F_TIPO_A_FAL, tipo)
        values.put(COL_A_F_FECHA_REG, fechaReg)
        values.put(COL_A_F_SINCRONI, sincromizado)

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_ATRASO_FALTA, null, values)
        db.close()
    }


    fun buscarAtrasoFalta(param: AtrasoFaltaKot): String
    {
        // Term, partial, course, student and date together identify a mark. This returns the first
        // match's _id_atrfal or "0", and the id is what actEstadoAtrasoFalta needs to change an
        // existing mark instead of adding another.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = " SELECT *  FROM " + TABLA_ATRASO_FALTA +
                " WHERE " + COL_A_F_QUIMESTRE +
                "  = ?  " +
                "AND    " + COL_A_F_PARCIAL +
                "    = ?  " +
                "AND    " + COL_A_F_CURSO +
                "      = ?  " +
                "AND    " + COL_A_F_ALUMNO +
                "     = ?  " +
                "AND    " + COL_A_F_FECHA +
                "      = ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(param.quimestre.toString(), param.parcial.toString(),
                param.curso.toString(), param.alumno.toString(), param.fecha.toString()))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_ATRASO_FALTA)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }

    fun recAtrasoFalta(param: AtrasoFaltaKot): String
    {
        // Same five-field match as buscarAtrasoFalta, but returns the stored mark type; "0" means
        // no mark exists for that student and date.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = " SELECT *  FROM " + TABLA_ATRASO_FALTA +
                " WHERE " + COL_A_F_QUIMESTRE +
                "  = ?  " +
                "AND    " + COL_A_F_PARCIAL +
                "    = ?  " +
                "AND    " + COL_A_F_CURSO +
                "      = ?  " +
                "AND    " + COL_A_F_ALUMNO +
                "     = ?  " +
                "AND    " + COL_A_F_FECHA +
                "      = ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(param.quimestre.toString(), param.parcial.toString(),
                param.curso.toString(), param.alumno.toString(), param.fecha.toString()))
        if (registro.count == 0) { numero = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_A_F_TIPO_A_FAL)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }


    fun recAtrasoFaltaEst(param: AtrasoFaltaKot): String
    {
        // Same match again, returning the sync state. getInt reads the stored text '1' as 1, and
        // "0" means no row.
        var estado: Int = 0
        val db = this.getReadableDatabase()
        val sql  = " SELECT *  FROM " + TABLA_ATRASO_FALTA +
                " WHERE " + COL_A_F_QUIMESTRE +
                "  = ?  " +
                "AND    " + COL_A_F_PARCIAL +
                "    = ?  " +
                "AND    " + COL_A_F_CURSO +
                "      = ?  " +
                "AND    " + COL_A_F_ALUMNO +
                "     = ?  " +
                "AND    " + COL_A_F_FECHA +
                "      = ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(param.quimestre.toString(), param.parcial.toString(),
                param.curso.toString(), param.alumno.toString(), param.fecha.toString()))
        if (registro.count == 0) { estado = 0 }
        else
        { registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_A_F_SINCRONI)
            estado = registro.getInt(indice)
        }
        return estado.toString()
    }

    fun actEstadoAtrasoFalta(codigo: String, parametro: String, estado_sinc: String)
    {
        // Changes the mark type and sync state of one row, identified by the id from
        // buscarAtrasoFalta.
        val db = this.writableDatabase
        val sql = "UPDATE $TABLA_ATRASO_FALTA SET $COL_A_F_TIPO_A_FAL = ?, $COL_A_F_SINCRONI = ?  WHERE $COL_ID_ATRASO_FALTA= ?"
        db.execSQL(sql, arrayOf<Any>(parametro, estado_sinc, codigo))
        db.close()
    }

    fun sincEstadoAtrasoFalta()
    {
        // Moves every row in state '1' or '2' to '3' at once. Any row added between the carga read
        // and this call is marked as well.
        val db = this.writableDatabase
        val sql = "UPDATE $TABLA_ATRASO_FALTA SET    $COL_A_F_SINCRONI = '3'  " +
                "WHERE  $COL_A_F_SINCRONI in  ('1','2')"

        db.execSQL(sql)
        db.close()
    }

    fun recAtrasoFaltaCarga(): ArrayList<AtrasoFaltaKot>
    {
        val arraylist = ArrayList<AtrasoFaltaKot>()
        val db = this.getReadableDatabase()
        // Returned alone, with the message in sincromizado, when nothing is pending, so the list
        // never comes back empty.
        var faltasAlumno: AtrasoFaltaKot = AtrasoFaltaKot(0,0,0,0,0,0,"",1,"","")

        // The inner join with alumno leaves out marks whose _id_alumno has no student row.
        val sql = " SELECT *  FROM $TABLA_ATRASO_FALTA, $TABLA_ALUMNO " +
                " WHERE $TABLA_ATRASO_FALTA.$COL_A_F_ALUMNO = $TABLA_ALUMNO.$COL_ID_ALUMNO " +
                "AND        $COL_A_F_SINCRONI IN ('1','2')"

        val registro: Cursor = db.rawQuery(sql, null)
        if (registro.count == 0) {
            faltasAlumno.sincromizado = "NO EXISTEN REGISTROS PARA MOSTRAR"
            arraylist.add(faltasAlumno) }
        else
        {
            registro.moveToFirst()
            do {
                // A new object is built for each row so the list entries don't share state.
                faltasAlumno= AtrasoFaltaKot(0,0,0,0,0,0,"",0,"","")
                faltasAlumno.codigo = registro.getInt(registro.getColumnIndex(COL_ID_ATRASO_FALTA))
                faltasAlumno.quimestre = registro.getInt(registro.getColumnIndex(COL_A_F_QUIMESTRE))
                faltasAlumno.parcial = registro.getInt(registro.getColumnIndex(COL_A_F_PARCIAL))
                faltasAlumno.curso = registro.getInt(registro.getColumnIndex(COL_A_F_CURSO))
                // The alumno field gets cod_alumno from the joined student row, not the local
                // _id_alumno stored in the mark.
                faltasAlumno.alumno = registro.getInt(registro.getColumnIndex(COL_COD_ALUMNO))
                faltasAlumno.usuario = registro.getInt(registro.getColumnIndex(COL_A_F_USUARIO))
                faltasAlumno.fecha = registro.getString(registro.getColumnIndex(COL_A_F_FECHA)).toString()
                faltasAlumno.tipo = registro.getInt(registro.getColumnIndex(COL_A_F_TIPO_A_FAL))
                faltasAlumno.fechaReg = registro.getString(registro.getColumnIndex(COL_A_F_FECHA_REG)).toString()
                faltasAlumno.sincromizado = registro.getString(registro.getColumnIndex(COL_A_F_SINCRONI))

                arraylist.add(faltasAlumno)
            }
            while (registro.moveToNext())
        }
        registro.close()
        return arraylist
    }

    // TABLA HORA CLASE

    fun buscarHoraClase(param: HoraClase): String
    {
        // Returns the hour code when that class hour is already stored and "0" otherwise; call it
        // before addHoraClase.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = " SELECT *  FROM " + TABLA_HORA_CLASE + " WHERE " +
                                        COL_ID_HORA_CLASE + "  = ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(param.codigo.toString()))
        if (registro.count == 0) { numero = 0 }
        else {
            registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_HORA_CLASE)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }

    fun addHoraClase(name: HoraClase) {
        val values = ContentValues()
        // The codes are converted with toInt, and a null stays null and is stored as NULL. An
        // existing _hora_codigo fails at the primary key and insert returns -1.
        val codigo = name.codigo?.toInt()
        val jornada = name.jornada?.toInt()
        val ciclo = name.ciclo
        val hora_i = name.hora_i
        val hora_f = name.hora_f

        values.put(COL_ID_HORA_CLASE, codigo)
        values.put(COL_JOR_HORA_CLASE, jornada)
        values.put(COL_CIC_HORA_CLASE, ciclo)
        values.put(COL_HI_HORA_CLASE, hora_i)
        values.put(COL_HF_HORA_CLASE, hora_f)

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_HORA_CLASE, null, values)
        db.close()
    }

    // VISTA MATERIA

    fun buscarVistaMateria(param: VistaMateria): String
    {
        // Existence check for a subject view by its code; "0" when absent.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = " SELECT *  FROM " + TABLA_VISTA_MATERIA + " WHERE " +
                COL_ID_VISTA_MATERIA + "  = ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(param.codigo.toString()))
        if (registro.count == 0) { numero = 0 }
        else {
            registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_VISTA_MATERIA)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }



    fun addVistaMateria(name: VistaMateria) {
        val values = ContentValues()
        // Code, course and group are stored as integers. An existing _vima_codigo fails at the
        // primary key and insert returns -1.
        val codigo = name.codigo?.toInt()
        val curso = name.curso?.toInt()
        val nombre =name.nombre
        val tipo = name.tipo?.toInt()

        values.put(COL_ID_VISTA_MATERIA, codigo)
        values.put(COL_CURSO_VISTA_MATERIA, curso)
        values.put(COL_NOMBRE_VISTA_MATERIA, nombre)
        values.put(COL_TIPO_VISTA_MATERIA, tipo)

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_VISTA_MATERIA, null, values)
        db.close()
    }


    // HORARIO MATERIA

    fun buscarHorarioMateria(param: HorarioMateria): String
    {
        // Existence check for a schedule slot by _homa_codigo; "0" when absent.
        var numero: Int = 0
        val db = this.getReadableDatabase()
        val sql  = " SELECT *  FROM " + TABLA_HORARIO_MATERIA + " WHERE " + COL_ID_HORARIO_MATERIA + "  = ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(param.codigo.toString()))
        if (registro.count == 0) { numero = 0 }
        else {
            registro.moveToFirst()
            val indice: Int = registro.getColumnIndex(COL_ID_HORARIO_MATERIA)
            numero = registro.getInt(indice)
        }
        return numero.toString()
    }


    fun addHorarioMateria(name: HorarioMateria) {
        val values = ContentValues()
        val codigo = name.codigo?.toInt()
        val dia = name.dia?.toInt()
        val hora = name.hora?.toInt()
        val vima =name.vima?.toInt()

        values.put(COL_ID_HORARIO_MATERIA, codigo)
        // COL_ID_DIA has the same text as COL_DIA_HORARIO_MATERIA, so this writes
        // horario_materia's day column.
        values.put(COL_ID_DIA, dia)
        values.put(COL_HORA_HORARIO_MATERIA, hora)
        values.put(COL_VIMA_HORARIO_MATERIA, vima)

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_HORARIO_MATERIA, null, values)
        db.close()
    }

    // recuperaDIA SEMANA

    fun buscarDiaSemana(param: Int): String
    {
        // Turns a weekday code into its seeded name: 3 gives "MIERCOLES". A code outside 1 to 7
        // gives "DIA NO ENCONTRADO". The Int is written straight into the SQL text.
        var nombre = ""
        val db = this.getReadableDatabase()
        val sql  = " SELECT  $COL_NOMBRE_DIA  FROM $TABLA_DIA WHERE $COL_ID_DIA  = $param"

        val registro: Cursor = db.rawQuery(sql, null)
        if (registro.count == 0) { nombre = "DIA NO ENCONTRADO" }
        else {
            registro.moveToFirst()
            nombre = registro.getString(0)
        }
        return nombre
    }
//          TABLA   ASISTENCIA HORA

    fun addHoraAsist(name: RegAsistencia) {
        // Codes are converted with toInt, the two dates are stored as given, and _ashd_codigo is
        // left for SQLite to assign.
        val values = ContentValues()
        val alumno = name.alumno?.toInt()
        val hora = name.hora?.toInt()
        val tipo = name.tipo?.toInt()
        val curso =name.curso?.toInt()
        val fechaAsist =name.fechaAsist
        val fechaReg =name.fechaReg
        val quimestre =name.quimestre?.toInt()
        val parcial =name.parcial?.toInt()
        val sincronizado =name.sincronizado?.toInt()

        values.put(COL_AL_ASIST_HORA_DET, alumno)
        values.put(COL_HM_ASIST_HORA_DET, hora)
        values.put(COL_TH_ASIST_HORA_DET, tipo)

        values.put(COL_CUR_ASIST_HORA_DET, curso)
        values.put(COL_FEC_A_ASIST_HORA_DET, fechaAsist)
        values.put(COL_FEC_RS_ASIST_HORA_DET, fechaReg)

        values.put(COL_QUIME_ASIST_HORA_DET, quimestre)
        values.put(COL_PARCI_ASIST_HORA_DET, parcial)
        values.put(COL_SINCR_ASIST_HORA_DET, sincronizado)

        // Inserting Row
        val db = writableDatabase
        db.insert(TABLA_ASIST_HORA_DET, null, values)
        db.close()
    }

    // buscarCursoHora automatico

    fun buscarCursoVistaMateria(param: String): String
    {
        // COL_CUR_ALUMNO is "id_curso", which here names vista_materia's course column. The method
        // returns the course of the subject in the given schedule slot, or "0".
        var curso: Int = 0
        val db = this.getReadableDatabase()
        val sql  = " SELECT $COL_CUR_ALUMNO\n" +
                " FROM $TABLA_VISTA_MATERIA,\n" +
                "      $TABLA_HORARIO_MATERIA\n " +
                " WHERE $TABLA_HORARIO_MATERIA.$COL_VIMA_HORARIO_MATERIA = $TABLA_VISTA_MATERIA.$COL_VIMA_HORARIO_MATERIA and\n" +
                "      $COL_ID_HORARIO_MATERIA =  ?"

        val registro: Cursor = db.rawQuery(sql, arrayOf(param))
        if (registro.count == 0) { curso =  0 }
        else {
            registro.moveToFirst()
            curso = registro.getInt(0)
        }
        return curso.toString()
    }

    fun buscarAsistenciaHora(param: RegAsistencia): RegAsistencia
    {
        var codigo : Int = 0
        var tipo: Int = 0
        var sincronizado: Int = 0

        val db = this.readableDatabase
        // Student, slot, date, term and partial together identify an hourly mark. Only the id,
        // type and sync state are read back.
        val sql  =
            " select $COL_ID_ASIST_HORA_DET, $COL_TH_ASIST_HORA_DET, $COL_SINCR_ASIST_HORA_DET \n" +
            " from $TABLA_ASIST_HORA_DET \n" +
            "  where $COL_AL_ASIST_HORA_DET   =   ?" +
            " and $COL_HM_ASIST_HORA_DET      =   ?" +
            " and $COL_FEC_A_ASIST_HORA_DET  =   ?" +
            " and $COL_QUIME_ASIST_HORA_DET      =   ?" +
            " and $COL_PARCI_ASIST_HORA_DET        =   ? "

        // Only the first ten characters of fechaAsist are compared, so a value that also carries a
        // time still matches the stored date; a null fechaAsist binds the text "null".
        val registro: Cursor = db.rawQuery(sql, arrayOf(param.alumno.toString(), param.hora.toString(),
                param.fechaAsist?.subSequence(0,10).toString(), param.quimestre.toString(), param.parcial.toString()))
        if (registro.count == 0) { codigo =  0 }
        else {
            registro.moveToFirst()
            codigo = registro.getInt(0)
            tipo = registro.getInt(1)
            sincronizado = registro.getInt(2)
        }
        registro.close()
        // The id, student, type and sync state go in positions 1, 2, 4 and 10 and the rest are
        // empty. An id of "0" tells the caller no mark exists yet.
        val retorno : RegAsistencia = RegAsistencia(codigo.toString(), param.alumno.toString(), "",
                tipo.toString(),"","","","",""
                ,sincronizado.toString())
        return retorno
    }

    // ACTUALIZAR ASISTENCIA POR HORA

    fun actEstadoAtrasoFaltaHora(codigo: String, parametro: String, estado_sinc: String)
    {
        // Updates the type and sync state of one hourly mark by its _ashd_codigo, taken from
        // buscarAsistenciaHora.
        val db = this.writableDatabase
        val sql = " UPDATE $TABLA_ASIST_HORA_DET  SET $COL_TH_ASIST_HORA_DET = ?, " +
                "$COL_SINCR_ASIST_HORA_DET = ?   WHERE $COL_ID_ASIST_HORA_DET= ?"
        db.execSQL(sql, arrayOf<Any>(parametro, estado_sinc, codigo))
        db.close()
    }




    fun recAtrasoFaltaCargaHoras(): ArrayList<RegAsistencia>
    {
        val arraylist = ArrayList<RegAsistencia>()
        val db = this.getReadableDatabase()
        // Returned alone, with the message in sincronizado, when no hourly mark is pending.
        var faltasAlumno: RegAsistencia = RegAsistencia("","","","",
                "","","","","","")

        // Joins each pending hourly mark to its student on the local key, so marks without a
        // student row are left out.
        val sql = " SELECT *  FROM $TABLA_ASIST_HORA_DET, $TABLA_ALUMNO " +
                " WHERE $TABLA_ALUMNO.$COL_ID_ALUMNO = $TABLA_ASIST_HORA_DET.$COL_AL_ASIST_HORA_DET  " +
                "AND       $COL_SINCR_ASIST_HORA_DET IN ('1','2')"

        val registro: Cursor = db.rawQuery(sql, null)
        if (registro.count == 0) {
            faltasAlumno.sincronizado = "NO EXISTEN REGISTROS PARA MOSTRAR"
            arraylist.add(faltasAlumno) }
        else {
            registro.moveToFirst()
            do {
                faltasAlumno = RegAsistencia("", "", "", "",
                        "", "", "", "", "", "")

                var indice: Int = registro.getColumnIndex(COL_ID_ASIST_HORA_DET)
                faltasAlumno.codigo = registro.getString(indice).toString()

                indice = registro.getColumnIndex(COL_QUIME_ASIST_HORA_DET)
                faltasAlumno.quimestre = registro.getString(indice).toString()

                indice = registro.getColumnIndex(COL_PARCI_ASIST_HORA_DET)
                faltasAlumno.parcial = registro.getString(indice).toString()

                indice = registro.getColumnIndex(COL_CUR_ASIST_HORA_DET)
                faltasAlumno.curso = registro.getString(indice).toString()

                // The student is reported by cod_alumno, the same substitution recAtrasoFaltaCarga
                // makes.
                indice = registro.getColumnIndex(COL_COD_ALUMNO)
                faltasAlumno.alumno = registro.getString(indice).toString()

                indice = registro.getColumnIndex(COL_HM_ASIST_HORA_DET)
                faltasAlumno.hora = registro.getString(indice).toString()

                indice = registro.getColumnIndex(COL_FEC_A_ASIST_HORA_DET)
                faltasAlumno.fechaAsist =
                    registro.getString(indice).toString()

                indice = registro.getColumnIndex(COL_TH_ASIST_HORA_DET)
                // The type is read as an Int and turned back into text, so a non-numeric stored
                // value would come out as 0.
                faltasAlumno.tipo = registro.getInt(indice).toString()

                indice = registro.getColumnIndex(COL_FEC_RS_ASIST_HORA_DET)
                faltasAlumno.fechaReg = registro.getString(indice).toString()

                indice = registro.getColumnIndex(COL_SINCR_ASIST_HORA_DET)
                faltasAlumno.sincronizado =
                    registro.getString(indice).toString()

                arraylist.add(faltasAlumno)
            }
            while (registro.moveToNext())
        }
        return arraylist
    }

    fun sincEstadoAtrasoFaltaHoras()
    {
        val db = this.writableDatabase
        // Sets every hourly mark in state 1 or 2 to 3 in one statement, the hourly counterpart of
        // sincEstadoAtrasoFalta.
        val sql = "UPDATE $TABLA_ASIST_HORA_DET SET    $COL_SINCR_ASIST_HORA_DET = '3'  " +
                "WHERE  $COL_SINCR_ASIST_HORA_DET in  ('1','2')"

        db.execSQL(sql)
        db.close()
    }


    fun borrarInfo(): Boolean
    {
        // Counts pending rows in both attendance tables and clears the loaded data only when both
        // counts are 0. It returns true when the data was deleted.
        val db = this.readableDatabase

        // A NULL sincronizado makes the comparison NULL, so such rows aren't counted as pending.
        val sql = "SELECT count(*) as contador FROM "+ TABLA_ASIST_HORA_DET +" WHERE "+ COL_SINCR_ASIST_HORA_DET +" <> 3"
        var retorno : Boolean = false
        val sqlDias = "SELECT count(*) as contador FROM $TABLA_ATRASO_FALTA WHERE $COL_A_F_SINCRONI <> ?"
        val pendientesDias = db.rawQuery(sqlDias, arrayOf("3")).use { it.moveToFirst(); it.getInt(0) }
        db.rawQuery(sql, null).use{
            datos ->
            datos.moveToFirst()
            val indice: Int = datos.getColumnIndex("contador")
            val contador = datos.getInt(indice)
            // solo se borra la informacion si no quedan asistencias por sincronizar
            if(contador ==0 && pendientesDias ==0){
                // Eight tables are emptied. usuario, tipo_falta, quimestre, parcial and the three
                // seeded lookup tables keep their rows.
                var sql = "DELETE FROM $TABLA_ATRASO_FALTA"
                db.execSQL(sql)
                sql = "DELETE FROM $TABLA_ASIST_HORA_DET"
                db.execSQL(sql)
                sql = "DELETE FROM $TABLA_HORARIO_MATERIA"
                db.execSQL(sql)
                sql = "DELETE FROM $TABLA_HORA_CLASE"
                db.execSQL(sql)
                sql = "DELETE FROM $TABLA_VISTA_MATERIA"
                db.execSQL(sql)
                sql = "DELETE FROM $TABLA_PERIODO"
                db.execSQL(sql)
                sql = "DELETE FROM $TABLA_ALUMNO"
                db.execSQL(sql)
                sql = "DELETE FROM $TABLA_CURSO"
                db.execSQL(sql)
                db.close()
                retorno = true
            }
            else{
                db.close()
                retorno= false
            }
        }
        return  retorno
    }

    /**
     * Returns the schedule slot codes for one weekday and course, ordered by start time. If
     * nothing matches, it returns an empty list and not a message entry.
     */
    fun recuperaHorarioDia(dia: String, curso: String): ArrayList<String> {
        val arraylist = ArrayList<String>()

        // substr keeps the first five characters of each time, so "07:00:00" and "07:40:00" become
        // "07:00 - 07:40" in the hora column.
        val sql = " SELECT  $COL_ID_HORARIO_MATERIA,\n" +
                "      $COL_NOMBRE_VISTA_MATERIA,  \n" +
                "      substr($COL_HI_HORA_CLASE,1,5)||' - '|| substr($COL_HF_HORA_CLASE,1,5) as hora\n" +
                " FROM    $TABLA_HORARIO_MATERIA,\n" +
                "                $TABLA_VISTA_MATERIA,\n" +
                "                $TABLA_HORA_CLASE\n" +
                " WHERE  $TABLA_HORARIO_MATERIA.$COL_VIMA_HORARIO_MATERIA = $TABLA_VISTA_MATERIA.$COL_VIMA_HORARIO_MATERIA AND\n" +
                "                $TABLA_HORARIO_MATERIA.$COL_HORA_HORARIO_MATERIA =  $TABLA_HORA_CLASE.$COL_ID_HORA_CLASE    AND\n" +
                "                $COL_ID_DIA    = ? AND\n" +
                "                $COL_CUR_ALUMNO       = ?\n" +
                "   order by       $COL_HI_HORA_CLASE   "

        val db = this.readableDatabase
        val registro: Cursor = db.rawQuery(sql, arrayOf(dia, curso))
        if (registro.count > 0 ) {
            registro.moveToFirst()
            do {
                val indice: Int = registro.getColumnIndex(COL_ID_HORARIO_MATERIA)
                val codigo = registro.getString(indice).toString()
                arraylist.add(codigo)
            } while (registro.moveToNext())
        }
        registro.close()
        return arraylist
    }

    companion object {

        /**
         * File name of the database that SQLiteOpenHelper opens or creates.
         */
        private val DATABASE_NAME = "notes.db"
        /**
         * Any change to this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the
         * next open.
         */
        private val DATABASE_VERSION = 1

        const val TABLA_USUARIO = "usuario"
        const val COLUMN_ID = "_id"
        const val COLUMN_NOMBRE = "nombre"
        const val COLUMN_CLAVE = "clave"
        const val COLUMN_CODIGO = "codigo"
        const val COLUMN_RECORDAR = "recordar"

        const val TABLA_TITA = "tipo_falta"
        const val COL_ID_TITA = "_id"
        const val COL_SEC_TITA = "sec_tita"
        const val COL_NOM_TITA = "nombre"

        const val TABLA_PERIODO = "periodo"
        const val COL_ID_PERIODO = "codigo"

        const val TABLA_CURSO = "curso"
        const val COL_ID_CURSO = "id_curso"
        const val COL_NOM_CURSO = "nombre"
        const val COL_PAR_CURSO = "paralelo"
        const val COL_ORD_CURSO = "orden"
        const val COL_HOR_CURSO = "horario"

        const val TABLA_QUIMESTRE = "quimestre"
        const val COL_ID_QUIMESTRE = "id_quimestre"
        const val COL_NOM_QUIMESTRE = "nombre"

        const val TABLA_PARCIAL = "parcial"
        const val COL_ID_PARCIAL = "id_parcial"
        const val COL_NOM_PARCIAL = "nombre"

        const val TABLA_ALUMNO = "alumno"
        /**
         * Same text as COL_A_F_ALUMNO, so the attendance joins compare a column with the same name
         * in both tables.
         */
        const val COL_ID_ALUMNO = "_id_alumno"
        const val COL_COD_ALUMNO = "cod_alumno"
        const val COL_NO_ALUMNO = "no"
        /**
         * Same text as COL_ID_CURSO and COL_CURSO_VISTA_MATERIA, which lets queries on curso or
         * vista_materia use this constant too.
         */
        const val COL_CUR_ALUMNO = "id_curso"
        const val COL_NOM_ALUMNO = "nombre"
        const val COL_EST_ALUMNO = "estado"

        const val TABLA_ATRASO_FALTA = "atraso_falta"
        const val COL_ID_ATRASO_FALTA = "_id_atrfal"
        const val COL_A_F_QUIMESTRE = "id_quimestre"
        const val COL_A_F_PARCIAL = "id_parcial"
        const val COL_A_F_CURSO = "_id_curso"
        const val COL_A_F_ALUMNO = "_id_alumno"
        const val COL_A_F_USUARIO = "_id_usuario"
        const val COL_A_F_FECHA = "fecha"
        const val COL_A_F_TIPO_A_FAL = "_id_tipo_falta"
        const val COL_A_F_FECHA_REG = "fecha_registro"
        /**
         * Holds '1' or '2' for pending marks and '3' after sincEstadoAtrasoFalta.
         */
        const val COL_A_F_SINCRONI = "sincronizado"

        const val TABLA_ASIST_HORA_DET = "asistencia_hora_det"
        const val COL_ID_ASIST_HORA_DET = "_ashd_codigo"
        const val COL_AL_ASIST_HORA_DET = "_alum_codigo"
        const val COL_HM_ASIST_HORA_DET = "_homa_codigo"
        const val COL_TH_ASIST_HORA_DET = "_tiah_codigo"
        const val COL_CUR_ASIST_HORA_DET = "_id_curso"
        const val COL_FEC_A_ASIST_HORA_DET = "fecha_asistencia"
        const val COL_FEC_RS_ASIST_HORA_DET = "fecha_registro"
        const val COL_QUIME_ASIST_HORA_DET = "id_quimestre"
        const val COL_PARCI_ASIST_HORA_DET = "id_parcial"
        const val COL_SINCR_ASIST_HORA_DET = "sincronizado"

        // INCORPORACION ASISTENCIA HORA
        const val TABLA_TIPO_VISTA = "tipo_vista"
        const val COL_ID_TIPO_VISTA = "_tiva_codigo"
        const val COL_DESC_TIPO_VISTA = "descripcion"

        const val TABLA_DIA = "dia"
        const val COL_ID_DIA = "_dia_codigo"
        const val COL_NOMBRE_DIA = "nombre"

        const val TABLA_TIPO_ASIST_HORA = "tipo_asist_hora"
        const val COL_ID_TIPO_ASIST_HORA = "_tiah_codigo"
        const val COL_DESCRIP_ASIST_HORA = "descripcion"

        const val TABLA_HORA_CLASE = "hora_clase"
        const val COL_ID_HORA_CLASE = "_hora_codigo"
        const val COL_JOR_HORA_CLASE = "jorn_codigo"
        const val COL_CIC_HORA_CLASE = "ciclo"
        const val COL_HI_HORA_CLASE = "hora_i"
        const val COL_HF_HORA_CLASE = "hora_f"


        const val TABLA_VISTA_MATERIA = "vista_materia"
        const val COL_ID_VISTA_MATERIA = "_vima_codigo"
        const val COL_CURSO_VISTA_MATERIA = "id_curso"
        const val COL_NOMBRE_VISTA_MATERIA = "nombre"
        const val COL_TIPO_VISTA_MATERIA = "_tiva_codigo"

        const val TABLA_HORARIO_MATERIA = "horario_materia"
        const val COL_ID_HORARIO_MATERIA = "_homa_codigo"
        /**
         * Same text as COL_ID_VISTA_MATERIA, so joins use it on both the horario_materia side and
         * the vista_materia side.
         */
        const val COL_VIMA_HORARIO_MATERIA ="_vima_codigo"
        const val COL_DIA_HORARIO_MATERIA ="_dia_codigo"
        const val COL_HORA_HORARIO_MATERIA ="_hora_codigo"

    }
}
