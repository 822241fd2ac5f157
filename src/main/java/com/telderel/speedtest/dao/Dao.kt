package com.telderel.speedtest.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Saved speed-test results, one row per test, kept in SQLite on the phone.
 */
class Dao private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "speedtest.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE speed (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, ping TEXT, download TEXT, upload TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores the three shown values with the current date and time. */
    fun insertData(ping: String, download: String, upload: String) {
        val values = ContentValues()
        values.put("date", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
        values.put("ping", ping)
        values.put("download", download)
        values.put("upload", upload)
        writableDatabase.insert("speed", null, values)
    }

    /** Every record, newest first, as maps with the keys date, ping, download and upload. */
    fun queryData(): List<Map<String, String>> = query(null)

    /** The newest record, or an empty map when none is saved. */
    fun queryTopData(): Map<String, String> = query("1").firstOrNull() ?: HashMap()

    private fun query(limit: String?): List<Map<String, String>> {
        val list = ArrayList<Map<String, String>>()
        readableDatabase.query("speed", arrayOf("date", "ping", "download", "upload"), null, null, null, null, "id DESC", limit)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    list.add(cursor.columnNames.associateWith { cursor.getString(cursor.getColumnIndexOrThrow(it)) })
                }
            }
        return list
    }

    companion object {
        private var instance: Dao? = null

        /** One instance for the application that the context belongs to. */
        @Synchronized
        fun getInstance(context: Context): Dao {
            val app = context.applicationContext
            if (instance?.context != app) instance = Dao(app)
            return instance!!
        }
    }
}
