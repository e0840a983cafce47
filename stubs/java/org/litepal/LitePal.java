// Stand-in for LitePal 3.x's LitePal: the database of the models (one table a class) on Android's SQLiteDatabase
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import org.litepal.crud.LitePalSupport;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase db;

    public static void initialize(Context context) {
        if (db != null) db.close();
        db = null;
        LitePal.context = context.getApplicationContext();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (db == null) db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        return db;
    }

    /** conditions[0] is the where clause, the rest its arguments */
    public static FluentQuery where(String... conditions) { return new FluentQuery(conditions); }

    /** deletes every row of the class and, with them, the rows its lists hold */
    public static synchronized int deleteAll(Class<? extends LitePalSupport> modelClass) {
        LitePalSupport.ensureTable(modelClass);
        for (Class<?> child : LitePalSupport.listClasses(modelClass))
            getDatabase().execSQL("DELETE FROM " + child.getSimpleName() + " WHERE " + LitePalSupport.foreignKey(modelClass) + " IS NOT NULL");
        return getDatabase().delete(modelClass.getSimpleName(), null, null);
    }
}
