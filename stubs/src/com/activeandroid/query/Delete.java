/*
 * Small working replacement for ActiveAndroid (not served): only the members the app calls.
 * Starts a delete: new Delete().from(Post.class).where("type = ?", 4).execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
