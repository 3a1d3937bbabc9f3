/*
 * Small working replacement for ActiveAndroid (not served): only the members the app calls.
 * Keeps one database file, "activeandroid.db" (apart from the app's own cn.db), with a table per
 * model class given to initialize, and the transaction calls over it.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public final class ActiveAndroid {
    public static final String DATABASE_NAME = "activeandroid.db";

    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /**
     * Opens the database and creates each model's table, one column per @Column field, if it is
     * not there yet.
     */
    @SafeVarargs
    public static void initialize(Context context, Class<? extends Model>... models) {
        sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        for (Class<? extends Model> model : models) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(Model.getTableName(model))
                    .append(" (").append(Model.ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.getColumnFields(model)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name())
                        .append(' ').append(Model.getSqlType(field.getType()));
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }

    public static void beginTransaction() {
        sDatabase.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        sDatabase.setTransactionSuccessful();
    }

    public static void endTransaction() {
        sDatabase.endTransaction();
    }
}
