/*
 * Stores entries in one SQLite table of five columns, an integer id plus four text fields, and
 * maps rows to and from Password objects. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when DATABASE_VERSION rises; the upgrade drops the table, so every stored row is lost.
 * Insert, read, update, delete, count and max-id methods each get the database through the helper.
 * Callers supply the id themselves, typically one above getMaxID. Columns are read by position, so
 * the order in the CREATE statement must match the getString indexes 0 to 4.
 */
package com.melnerel.mypasswords;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "miodb";
 
    // Contacts table name
    private static final String TABLE_PASSWORDS = "miepass";
 
    // contacts Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Column order here and in the CREATE statement fixes the cursor indexes used when reading
     * rows: 1 name, 2 username, 3 password, 4 description.
     */
    private static final String KEY_NAME = "titolo";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DESCRIPTION = "descriz";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so inserting an id already in use fails, and insert returns
        // -1 rather than throwing.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_PASSWORDS + "("
                + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_NAME + " TEXT, " + KEY_USERNAME + " TEXT, " + KEY_PASSWORD + " TEXT, " + KEY_DESCRIPTION + " TEXT " + ");";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSWORDS);
 
        // Create tables again
        onCreate(db);
    }
    
    // Adding new contact
    void addContact(Password contact) {
        // The id is taken from the Password object, not generated by SQLite, so the caller must
        // choose one not yet used.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_ID, contact.getID());
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_USERNAME, contact.getusername());
        values.put(KEY_PASSWORD, contact.getpassword());
        values.put(KEY_DESCRIPTION, contact.getdes());
 
        // Inserting Row
        db.insert(TABLE_PASSWORDS, null, values);
        // Closing ends the helper's shared connection; later calls reopen it through
        // getWritableDatabase or getReadableDatabase.
        db.close(); // Closing database connection
    }
 
    // Getting single contact
    public Password getContact(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // id is an int, so concatenation yields only digits. Because id is the primary key, the
        // WHERE clause matches at most one row.
        String miaQuery = "SELECT  * FROM " + TABLE_PASSWORDS + " WHERE " + KEY_ID + "=" + id;
        Cursor cursor = db.rawQuery(miaQuery, null);

        Password contact = new Password();
        if (cursor != null) {
            cursor.moveToFirst();
            // The id column is read as text and parsed back to int; SQLite returns the stored
            // integer as its decimal string.
            contact.setID(Integer.parseInt(cursor.getString(0)));
            contact.setName(cursor.getString(1));
            contact.setusername(cursor.getString(2));
            contact.setpassword(cursor.getString(3));
            contact.setdes(cursor.getString(4));
            cursor.close();
        }

        return contact;
    }
     
    // Getting All contacts
    public List<Password> getAllContacts() {
        List<Password> contactList = new ArrayList<Password>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PASSWORDS;
 
        // Every row is read, in whatever order the query returns them. The list index matches the
        // cursor row, which Elencopass relies on to build its parallel ids array.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false for an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                Password contact = new Password();
                contact.setID(Integer.parseInt(cursor.getString(0)));
                contact.setName(cursor.getString(1));
                contact.setusername(cursor.getString(2));
                contact.setpassword(cursor.getString(3));
                contact.setdes(cursor.getString(4));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    
    // Updating single contact
    public int updatePass(Password contact) {
        // Returns the number of rows changed: 1 when a row with this id exists, 0 when none does.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // The id is written back as well as used in the WHERE clause, so the row keeps its key.
        values.put(KEY_ID, contact.getID());
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_USERNAME, contact.getusername());
        values.put(KEY_PASSWORD, contact.getpassword());
        values.put(KEY_DESCRIPTION, contact.getdes());
 
        // updating row
        return db.update(TABLE_PASSWORDS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(contact.getID()) });
    }
     
    // Deleting single contact
    public void deleteContact(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PASSWORDS, KEY_ID + " = ?",
                new String[] { String.valueOf(id) });
        db.close();
    }
 
    // Getting psw count
    public int getPswCount() {
        // Counts by fetching every row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_PASSWORDS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
 
        // return count
        return count;
    }


    // Getting max ID
    public int getMaxID() {
        // MAX over the primary key gives the highest id in use. nuovapass adds 1 to it, so with
        // ids 3, 5 and 9 the next entry gets 10.
        String miaQuery = "SELECT  MAX("+KEY_ID+") FROM " + TABLE_PASSWORDS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(miaQuery, null);
        // An aggregate query without GROUP BY yields exactly one row, so moveToFirst finds a row
        // even on an empty table.
        cursor.moveToFirst();
        int maxID = cursor.getInt(0);
        cursor.close();
        return maxID;
    }


}
