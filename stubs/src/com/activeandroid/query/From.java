/*
 * Small working replacement for ActiveAndroid (not served): only the members the app calls.
 * The table part of a Select or a Delete, with its where clause. Arguments are bound as values
 * (a null argument as SQL NULL); booleans go as 1/0, dates as milliseconds, models as their id.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArguments = new Object[0];

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArguments = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            mArguments[i] = Model.toSqlValue(args[i]);
        }
        return this;
    }

    /**
     * The matching rows as entities; for a Delete, deletes them and returns null.
     */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + Model.getTableName(mType) + whereSql(), mArguments);
            return null;
        }
        return query("");
    }

    /**
     * The first matching row, or null.
     */
    public <T extends Model> T executeSingle() {
        List<T> list = query(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private String whereSql() {
        return mWhere == null ? "" : " WHERE " + mWhere;
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String suffix) {
        String sql = "SELECT * FROM " + Model.getTableName(mType) + whereSql() + suffix;
        Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; i < mArguments.length; i++) {
                    Object value = mArguments[i];
                    if (value == null) {
                        query.bindNull(i + 1);
                    } else if (value instanceof Long) {
                        query.bindLong(i + 1, (Long) value);
                    } else if (value instanceof Double) {
                        query.bindDouble(i + 1, (Double) value);
                    } else {
                        query.bindString(i + 1, (String) value);
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);

        List<T> list = new ArrayList<T>();
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model entity = constructor.newInstance();
                entity.loadFromCursor(cursor);
                list.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
