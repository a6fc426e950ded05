package com.tencent.component.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity class to a table. An empty name lets TableUtils derive one from the class name;
 * a changed version makes the entity manager report a table upgrade or downgrade.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";

    int version() default 1;

    /** Rows keep the concrete class in the "_reserved_dynamic_class" column. */
    boolean dynamicClass() default false;
}
