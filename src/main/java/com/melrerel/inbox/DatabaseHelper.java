/*
 * Opens the inbox SQLite database through OrmLite and creates the Message table when the database
 * is first created. On any version change it drops that table with all its rows and creates it
 * again. The message DAO is built on first request and cached until close() clears it. Schema and
 * DAO errors are logged rather than thrown.
 */
package com.melrerel.inbox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrerel.utils.Utils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "melrerel_inbox.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that wipes every stored
     * message.
     */
    private static final int DATABASE_VERSION = 1;
    private Dao<Message, Long> messageDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Utils.Debug("Inbox DatabaseHelper onCreate() Called");
        try {
            TableUtils.createTable(connectionSource, Message.class);
        } catch (SQLException e) {
            Utils.DebugException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Utils.Debug("Inbox DatabaseHelper onUpgrade() Called");
        try {
            // The true flag ignores errors when the table is missing, so the recreate step below
            // still runs in that case.
            TableUtils.dropTable(connectionSource, Message.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Utils.DebugException(e);
        }
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        super.close();
        // Dropping the cached DAO makes the next getMessageDao call build a new one instead of
        // reusing one tied to the closed connection.
        messageDao = null;

    }

    public Dao<Message, Long> getMessageDao() {
        if (messageDao == null) {
            try {
                // If this throws, the field stays null, so null is returned and the next call
                // tries again.
                messageDao = getDao(Message.class);
            } catch (SQLException e) {
                Utils.DebugException(e);
            }
        }
        return messageDao;
    }
}
