/*
 * Reads and writes object fields by reflection, including private ones. The lookup walks from the
 * object's runtime class up through its superclasses, and both setters make the field accessible
 * before assigning to it.
 */
package com.tencent.qqgamemi.srp.util;

import java.lang.reflect.Field;

public class ReflectUtil {

    /**
     * Returns the field from the most derived class that declares it, stopping before Object. A
     * missing field or a SecurityException at one level moves the search up one level, and null is
     * returned if no level has the field.
     */
    public static Field getDeclaredFieldInHierarchy(Object obj, String fieldName) {
        Class<?> objClass = obj.getClass();
        Field field = null;
        while (objClass != Object.class) {
            try {
                field = objClass.getDeclaredField(fieldName);
                return field;
            } catch (NoSuchFieldException ex) {
                // no such field, ignore
            } catch (SecurityException e) {
                // no permission
            }
            objClass = objClass.getSuperclass();
        }
        return field;
    }

    public static void setFieldValue(Object targetObject, Field field, Object newObject) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(targetObject, newObject);
    }

    public static void setFieldValueByName(Class<?> leakedClass, Object targetObject,
                                           String fieldName,
                                           Object fieldValue) throws IllegalAccessException, NoSuchFieldException {
        // Looks only in leakedClass itself, not in its superclasses, and throws
        // NoSuchFieldException when the field is absent.
        Field field = leakedClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(targetObject, fieldValue);
    }
}
