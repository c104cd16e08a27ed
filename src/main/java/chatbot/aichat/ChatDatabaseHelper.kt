/*
 * Stores chat sessions and their messages in a two-table SQLite database and reads them back as
 * ChatSession and Message objects. Each message row points to its session through sessionId, and a
 * session's messages come back in insertion order by their auto-increment id. Every public method
 * opens the database, runs one statement or query, and closes it before returning, so no
 * connection is held between calls. Deleting a session removes its messages first, then the
 * session row.
 */
package chatbot.aichat

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

class ChatDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * Runs when the database file is first created, and again from onUpgrade after both tables
     * have been dropped.
     */
    public override fun onCreate(db: SQLiteDatabase) {
        val createChatSessionsTableQuery = "CREATE TABLE " + TABLE_CHAT_SESSIONS + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_SESSION_TITLE + " TEXT, " +
                COLUMN_SESSION_TIMESTAMP + " INTEGER" +
                ")"
        db.execSQL(createChatSessionsTableQuery)

        val createChatMessagesTableQuery = "CREATE TABLE " + TABLE_CHAT_MESSAGES + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_SESSION_ID + " INTEGER, " +
                COLUMN_TEXT + " TEXT, " +
                COLUMN_IS_USER + " INTEGER, " +  // SQLite doesn't have a boolean type, use INTEGER (0 or 1)
                COLUMN_IMAGE_URI + " TEXT, " +
                "FOREIGN KEY(" + COLUMN_SESSION_ID + ") REFERENCES " + TABLE_CHAT_SESSIONS + "(" + COLUMN_ID + ")" +
                ")"
        db.execSQL(createChatMessagesTableQuery)
    }

    /**
     * Called when DATABASE_VERSION exceeds the stored version, for example going from 1 to 2. It
     * keeps no data: it drops messages before sessions and rebuilds an empty schema.
     */
    public override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop both tables and recreate them
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_MESSAGES)
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_SESSIONS)
        onCreate(db)
    }

    /**
     * Stamps the new session with the current time in milliseconds, which getAllChatSessions sorts
     * on. It returns the row id that insert gives back, or -1 if the insert fails.
     */
    fun createChatSession(title: String): Long {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_SESSION_TITLE, title)
        values.put(COLUMN_SESSION_TIMESTAMP, System.currentTimeMillis())
        val id = db.insert(TABLE_CHAT_SESSIONS, null, values)
        db.close()
        return id
    }

    fun insertMessage(message: Message, sessionId: Long) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_SESSION_ID, sessionId)
        values.put(COLUMN_TEXT, message.text)
        values.put(COLUMN_IS_USER, if (message.isUser) 1 else 0)
        // A message without an image is stored as a single space rather than SQL NULL.
        // getMessagesForSession trims that to empty and turns it back into a null Uri.
        values.put(
            COLUMN_IMAGE_URI,
            if (message.imageUri != null) message.imageUri.toString() else " "
        )
        db.insert(TABLE_CHAT_MESSAGES, null, values)
        db.close()
    }

    fun getAllChatSessions(): MutableList<ChatSession> {
        val chatSessions: MutableList<ChatSession> = ArrayList<ChatSession>()
        val db = this.readableDatabase
        // Passing null columns selects every column, so a session stamped 2000 ms is listed before
        // one stamped 1000 ms.
        val cursor = db.query(
            TABLE_CHAT_SESSIONS, null, null, null, null, null,
            COLUMN_SESSION_TIMESTAMP + " DESC"
        ) // Latest sessions first
        while (cursor.moveToNext()) {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID))
            val title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SESSION_TITLE))
            val timestamp =
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SESSION_TIMESTAMP))
            chatSessions.add(ChatSession(id, title, timestamp))
        }
        cursor.close()
        db.close()
        return chatSessions
    }

    fun getMessagesForSession(sessionId: Long): MutableList<Message> {
        val messages: MutableList<Message> = ArrayList<Message>()
        val db = this.readableDatabase

        // Define the WHERE clause and arguments for the query
        val selection = "$COLUMN_SESSION_ID = ?"
        val selectionArgs = arrayOf<String>(sessionId.toString())

        // Query the database for messages associated with the session
        val cursor = db.query(
            TABLE_CHAT_MESSAGES, null, selection, selectionArgs, null, null, COLUMN_ID + " ASC"
        )

        while (cursor.moveToNext()) {
            val text = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TEXT))
            val isUserInt = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_USER))
            // Only a stored 1 maps to true; 0 or any other value reads as a bot message.
            val isUser = isUserInt == 1
            val imageUriString = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IMAGE_URI))
            val imageUri = if (imageUriString.trim().isEmpty()) null else Uri.parse(imageUriString)

            messages.add(Message(text, isUser, imageUri))
        }

        cursor.close()
        db.close()
        return messages
    }

    fun deleteMessagesBySessionId(sessionId: Long) {
        val db = this.writableDatabase

        // Define the WHERE clause to select rows based on sessionId
        val whereClause = COLUMN_SESSION_ID + " = ?"
        val whereArgs = arrayOf<String>(sessionId.toString())
        db.delete(TABLE_CHAT_MESSAGES, whereClause, whereArgs)

        db.close()
    }

    fun deleteSessionById(sessionId: Long) {
        val db = this.writableDatabase

        // Define the WHERE clause to select the session based on sessionId
        val whereClause = "id = ?"
        val whereArgs = arrayOf<String>(sessionId.toString())
        db.delete(TABLE_CHAT_SESSIONS, whereClause, whereArgs)

        db.close()
    }

    /**
     * Messages are removed before the session, so no message row is left pointing at a missing
     * session id. Each step opens and closes its own connection.
     */
    fun deleteSessionAndMessages(sessionId: Long) {
        deleteMessagesBySessionId(sessionId)
        deleteSessionById(sessionId)
    }

    /**
     * Updates only the title and leaves the timestamp unchanged, so the session keeps its place in
     * the newest-first list.
     */
    fun renameChatSession(sessionId: Long, newTitle: String) {
        val db = this.writableDatabase

        // Create ContentValues with the new title
        val values = ContentValues()
        values.put(COLUMN_SESSION_TITLE, newTitle)

        // Define the WHERE clause to select the chat session based on sessionId
        val whereClause = COLUMN_ID + " = ?"
        val whereArgs = arrayOf<String>(sessionId.toString())

        // Perform the update
        db.update(TABLE_CHAT_SESSIONS, values, whereClause, whereArgs)

        // Close the database connection
        db.close()
    }

    companion object {
        /**
         * Raising this number makes onUpgrade run on installed copies, which wipes every stored
         * chat.
         */
        private const val DATABASE_VERSION = 2
        private const val DATABASE_NAME = "ChatAssistant.db"
        private const val TABLE_CHAT_SESSIONS = "ChatSessions"
        private const val TABLE_CHAT_MESSAGES = "ChatMessages"
        private const val COLUMN_ID = "id"
        const val COLUMN_SESSION_TITLE: String = "title"
        private const val COLUMN_SESSION_TIMESTAMP = "timestamp"
        const val COLUMN_SESSION_ID: String = "sessionId"
        private const val COLUMN_TEXT = "text"
        private const val COLUMN_IS_USER = "isUser"
        private const val COLUMN_IMAGE_URI = "imageUri"
    }
}
