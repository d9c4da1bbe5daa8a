/*
 * Runtime retention lets mapping code read name, isId and autoGen from fields by reflection;
 * autoGen defaults to true, so it applies unless switched off.
 */
package com.jallalor.mds.sdk.dbutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a table column. isId marks the primary key; autoGen lets SQLite number it.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    boolean autoGen() default true;
}
