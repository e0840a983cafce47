/*
 * Thin static helpers over java.io.File for building, checking, listing, naming, deleting and
 * renaming files.
 */
package com.branerio.sdk.facesign.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    public static File toFile(String path) {
        return new File(path);
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /** Whether a file of that name is in the folder of path. */
    public static boolean existsIn(String path, String name) {
        // A path with no parent folder gives a null parent, so the name is then looked up relative
        // to the working directory.
        return new File(new File(path).getParent(), name).exists();
    }

    public static List<File> listFiles(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        // A null dir, a path that is not a folder, or an unreadable folder all give an empty list;
        // otherwise the list is fixed-size.
        return files == null ? new ArrayList<File>() : Arrays.asList(files);
    }

    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Cuts at the last dot: "a.tar.gz" gives "a.tar", and ".profile" gives an empty string.
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Renames the file to newName in its folder. */
    public static boolean rename(String path, String newName) {
        File file = new File(path);
        return file.renameTo(new File(file.getParent(), newName));
    }
}
