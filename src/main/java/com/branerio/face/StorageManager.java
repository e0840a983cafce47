/*
 * One shared instance resolves named subfolders under the app's internal files directory.
 */
package com.branerio.face;

import android.content.Context;

import java.io.File;

public class StorageManager {
    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    /** The app's folder sub, made if missing. */
    public String getDirectory(Context context, String sub) {
        File dir = new File(context.getFilesDir(), sub);
        // A folder that already exists is left as it is, and the path is returned in either case.
        dir.mkdirs();
        return dir.getPath();
    }
}
