/*
 * Reads records from a private SQLite database by reflection. findAll opens the database, selects
 * every row of the table named after the class's simple name, builds one instance per row with the
 * no-argument constructor, and copies matching columns into fields of the same name. Each call
 * opens and closes the database itself.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Store of records in the app's SQLite database: each record class has a table named after the
 * class, one column per field.
 */
public class DatabaseManager {
    private static final String DATABASE_NAME = "app.db";
    private static DatabaseManager instance;

    private final Context context;

    private DatabaseManager(Context context) {
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton never holds on to an Activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Every stored row of the class's table; none while no such table exists. */
    public <T> List<T> findAll(Class<T> type) {
        List<T> records = new ArrayList<T>();
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        try {
            // The table name is the class's simple name, so a class named Note reads table Note. A
            // missing table throws SQLiteException, which is caught below and leaves the list
            // empty.
            cursor = db.rawQuery("SELECT * FROM " + type.getSimpleName(), null);
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor. Otherwise the reflective exception
                // is rethrown as an IllegalArgumentException naming the class.
                T record = type.newInstance();
                for (Field field : type.getDeclaredFields()) {
                    int column = cursor.getColumnIndex(field.getName());
                    // Static fields, and fields with no column of the same name, keep the values
                    // the constructor gave them.
                    if (column < 0 || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    // int and long fields read numbers. Every other field is assigned the column's
                    // string, so a field of another type fails in field.set.
                    if (field.getType() == int.class) {
                        field.setInt(record, cursor.getInt(column));
                    } else if (field.getType() == long.class) {
                        field.setLong(record, cursor.getLong(column));
                    } else {
                        field.set(record, cursor.getString(column));
                    }
                }
                records.add(record);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closed on every path, including after an exception.
            db.close();
        }
        return records;
    }
}
