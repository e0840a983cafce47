/*
 * Keeps Serializable objects in a private preferences file. putObject Java-serializes the value
 * and stores the bytes as Base64 text, and getObject reverses both steps. Each getInstance call
 * builds a new helper over the same file.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects kept in the SDK's preferences.
 */
public class SharedPrefsHelper {
    private final SharedPreferences prefs;

    private SharedPrefsHelper(Context context) {
        // The application context keeps the helper from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("gdca_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPrefsHelper getInstance(Context context) {
        return new SharedPrefsHelper(context);
    }

    public Object getObject(String key, Object defaultValue) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return defaultValue;
        }
        // A decoding or deserializing error, including a stored class that no longer matches,
        // returns defaultValue instead of throwing.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void putObject(String key, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            // A value that cannot be serialized fails here, before anything is written.
            throw new IllegalArgumentException(e);
        }
        // apply writes to disk in the background, but reads through these preferences see the new
        // value at once.
        prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
