package com.hikvision.automobile.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Store of download records. Nothing in the app saves one, so every query finds none.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public <T> List<T> findAll(Class<T> type) {
        return new ArrayList<T>();
    }
}
