// Stand-in for LitePal 3.x's LitePalSupport: a model's fields of plain types are the columns of its table; a list of models is kept in the other table by a <table>_id column
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.litepal.LitePal;

public class LitePalSupport {
    /** the row's id, 0 until saved */
    private transient long baseObjId;

    public synchronized boolean save() {
        ensureTable(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) put(values, f.getName(), f.get(this));
            SQLiteDatabase db = LitePal.getDatabase();
            String table = getClass().getSimpleName();
            if (baseObjId > 0) db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
            else baseObjId = db.insertOrThrow(table, null, values);
            for (Field f : lists(getClass())) {
                ContentValues fk = new ContentValues();
                fk.put(foreignKey(getClass()), baseObjId);
                for (Object child : (List<?>) f.get(this)) {
                    long childId = ((LitePalSupport) child).baseObjId;
                    if (childId > 0) db.update(listClass(f).getSimpleName(), fk, "id = ?", new String[]{String.valueOf(childId)});
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static <T extends LitePalSupport> List<T> query(Class<T> cls, String where, String[] args, String limit, boolean eager) {
        ensureTable(cls);
        List<T> result = new ArrayList<>();
        try (Cursor c = LitePal.getDatabase().query(cls.getSimpleName(), null, where, args, null, null, "id", limit)) {
            while (c.moveToNext()) {
                T model = cls.getDeclaredConstructor().newInstance();
                long id = c.getLong(c.getColumnIndexOrThrow("id"));
                ((LitePalSupport) model).baseObjId = id;
                for (Field f : columns(cls)) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    if (!c.isNull(i)) f.set(model, read(c, i, f.getType()));
                }
                if (eager) for (Field f : lists(cls))
                    f.set(model, query(listClass(f), foreignKey(cls) + " = ?", new String[]{String.valueOf(id)}, null, false));
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** creates the class's table, or adds the columns it lacks, and the id column of each list's table */
    public static synchronized void ensureTable(Class<?> cls) {
        // Tables are made or widened when a class is first saved, queried or cleared, and columns
        // are only ever added; LitePal instead builds its tables from the classes listed in
        // litepal.xml when the database is created or upgraded.
        List<String> want = new ArrayList<>();
        for (Field f : columns(cls)) want.add(f.getName() + (isReal(f.getType()) ? " REAL" : f.getType() == String.class ? " TEXT" : " INTEGER"));
        addColumns(cls, want);
        for (Field f : lists(cls)) {
            ensureTable(listClass(f));
            List<String> key = new ArrayList<>();
            key.add(foreignKey(cls) + " INTEGER");
            addColumns(listClass(f), key);
        }
    }

    private static void addColumns(Class<?> cls, List<String> want) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = cls.getSimpleName();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
        }
        for (String column : want) if (!have.contains(column.split(" ")[0].toLowerCase())) db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
    }

    public static String foreignKey(Class<?> owner) { return owner.getSimpleName().toLowerCase() + "_id"; }

    public static List<Class<?>> listClasses(Class<?> cls) {
        List<Class<?>> result = new ArrayList<>();
        for (Field f : lists(cls)) result.add(listClass(f));
        return result;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> result = new ArrayList<>();
        for (Class<?> k = cls; k != LitePalSupport.class; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                result.add(f);
            }
        return result;
    }

    /**
     * Only primitive, String, Number and Boolean fields become columns, so a java.util.Date field
     * is neither saved nor read in this stub, while LitePal stores dates in a column of their own.
     */
    private static List<Field> columns(Class<?> cls) {
        List<Field> result = new ArrayList<>();
        for (Field f : fields(cls)) {
            Class<?> t = f.getType();
            if (t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class) result.add(f);
        }
        return result;
    }

    private static List<Field> lists(Class<?> cls) {
        List<Field> result = new ArrayList<>();
        for (Field f : fields(cls)) if (List.class.isAssignableFrom(f.getType()) && listClass(f) != null) result.add(f);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends LitePalSupport> listClass(Field f) {
        // A list whose element type is not a LitePalSupport model is skipped entirely; LitePal
        // also keeps lists of plain types such as List<String> in a table of their own.
        if (!(f.getGenericType() instanceof ParameterizedType)) return null;
        Object arg = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
        return arg instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) arg) ? (Class<? extends LitePalSupport>) arg : null;
    }

    private static boolean isReal(Class<?> t) { return t == float.class || t == double.class || t == Float.class || t == Double.class; }

    private static void put(ContentValues v, String key, Object value) {
        if (value == null) v.putNull(key);
        else if (value instanceof Boolean) v.put(key, (Boolean) value ? 1 : 0);
        else if (value instanceof Double || value instanceof Float) v.put(key, ((Number) value).doubleValue());
        else if (value instanceof Number) v.put(key, ((Number) value).longValue());
        else v.put(key, value.toString());
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return null;
    }
}
