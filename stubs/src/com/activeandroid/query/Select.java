/*
 * Small working replacement for ActiveAndroid (not served): only the members the app calls.
 * Starts a query: new Select().from(Post.class).where("type = ?", 4).execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
