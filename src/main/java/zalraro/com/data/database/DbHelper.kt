/*
 * Keeps chat messages in one SQLite table and hands them out in time order. Every read and write
 * goes through the helper's readableDatabase or writableDatabase, which open the database on first
 * use. Any version change rebuilds the table empty.
 */
package zalraro.com.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import zalraro.com.data.model.ModelChatMessage

class DbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "messages.db"
        const val DATABASE_VERSION = 1
        const val TABLE_MESSAGE = "message"
        const val COLUMN_ID = "id"
        const val COLUMN_MESSAGE = "message"
        const val COLUMN_TIME = "time"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE_MESSAGE ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_MESSAGE TEXT NOT NULL, $COLUMN_TIME INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade keeps no data: every stored message is dropped before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_MESSAGE")
        onCreate(db)
    }

    /**
     * Every stored message, oldest first.
     */
    fun getAllMessages(): MutableList<ModelChatMessage> {
        val list = ArrayList<ModelChatMessage>()
        readableDatabase.query(TABLE_MESSAGE, null, null, null, null, null, "$COLUMN_TIME ASC").use { cursor ->
            while (cursor.moveToNext()) {
                // A null column list returns every column in table order, so indices 0, 1 and 2
                // are id, message and time, as onCreate declares them.
                list.add(ModelChatMessage(cursor.getInt(0), cursor.getString(1), cursor.getLong(2)))
            }
        }
        return list
    }

    fun deleteMessage(id: Int) {
        // The id is bound as a string argument; an id with no row deletes nothing.
        writableDatabase.delete(TABLE_MESSAGE, "$COLUMN_ID = ?", arrayOf(id.toString()))
    }

    fun deleteAllData() {
        writableDatabase.delete(TABLE_MESSAGE, null, null)
    }
}
