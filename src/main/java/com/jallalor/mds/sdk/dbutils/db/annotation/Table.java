/*
 * Runtime retention lets mapping code read the name from the class by reflection; it applies to
 * types only.
 */
package com.jallalor.mds.sdk.dbutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table that a record class is stored in.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
