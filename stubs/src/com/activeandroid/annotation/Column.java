/*
 * Small working replacement for ActiveAndroid (not served): only the members the app calls.
 * Marks a Model field as stored in the column of the given name; fields without it are not stored.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();
}
