/*
 * Maps each storable field type to a ColumnType that reads a cursor column and converts values
 * both ways. A static table holds one shared converter per primitive, boxed, String and byte[]
 * type. getColumnType looks a class up there, falls back to the single serializing converter for
 * any other Serializable, Collection or Map type, and returns null for anything else. Simple types
 * pass values through unchanged, except boolean, which is stored as 0 or 1. Serialized values are
 * written with Java object streams and read back through the entity's class loader.
 */
package com.tencent.component.db.type;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The column types of the supported field types: numbers, booleans, strings, byte arrays, and
 * serializable objects or collections, which are stored as serialized BLOBs.
 */
public class ColumnTypes {

    /**
     * Keyed by the exact class and filled once in the static block, so int.class and Integer.class
     * are separate keys that share one converter.
     */
    private static final HashMap<Class<?>, ColumnType> TYPES = new HashMap<Class<?>, ColumnType>();

    private static final ColumnType SERIALIZED = new ColumnType() {
        @Override
        public Object getColumnValue(Cursor cursor, int index) {
            // A NULL column stays null rather than becoming an empty array, and toFieldValue then
            // returns null for it.
            return cursor.isNull(index) ? null : cursor.getBlob(index);
        }

        @Override
        public Object toFieldValue(Object columnValue, final ClassLoader loader) {
            // Anything but a byte array, null included, reads as a null field instead of failing.
            if (!(columnValue instanceof byte[])) {
                return null;
            }
            try {
                // The custom stream resolves the stored classes through the given loader, so
                // classes that only the entity's loader can see still deserialize.
                ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream((byte[]) columnValue), loader);
                try {
                    return in.readObject();
                } finally {
                    // Closing in finally releases the stream whether readObject returns or throws.
                    in.close();
                }
            } catch (Exception e) {
                // A ClassNotFoundException for a stored class that no longer exists, or a corrupt
                // blob, is rethrown unchecked, so the read fails instead of leaving the field
                // null.
                throw new RuntimeException("cannot read serialized column", e);
            }
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            if (fieldValue == null) {
                return null;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(fieldValue);
                // Closing before toByteArray flushes the object stream's buffered data; reading
                // the array first could return it truncated.
                out.close();
                return bytes.toByteArray();
            } catch (IOException e) {
                // An object graph holding a non-serializable member throws
                // NotSerializableException, an IOException, which is rethrown here.
                throw new RuntimeException("cannot serialize column", e);
            }
        }

        @Override
        public String getColumnDbType() {
            return "BLOB";
        }
    };

    static {
        // The integer-like types all declare INTEGER and differ only in which cursor getter
        // narrows the stored value.
        ColumnType integer = new SimpleType("INTEGER") {
            @Override
            Object read(Cursor cursor, int index) {
                return cursor.getInt(index);
            }
        };
        ColumnType longType = new SimpleType("INTEGER") {
            @Override
            Object read(Cursor cursor, int index) {
                return cursor.getLong(index);
            }
        };
        ColumnType shortType = new SimpleType("INTEGER") {
            @Override
            Object read(Cursor cursor, int index) {
                return cursor.getShort(index);
            }
        };
        ColumnType byteType = new SimpleType("INTEGER") {
            @Override
            Object read(Cursor cursor, int index) {
                // Narrowed from an int, so a stored 300 reads back as 44 (300 - 256).
                return (byte) cursor.getInt(index);
            }
        };
        ColumnType floatType = new SimpleType("REAL") {
            @Override
            Object read(Cursor cursor, int index) {
                return cursor.getFloat(index);
            }
        };
        ColumnType doubleType = new SimpleType("REAL") {
            @Override
            Object read(Cursor cursor, int index) {
                return cursor.getDouble(index);
            }
        };
        ColumnType booleanType = new SimpleType("INTEGER") {
            @Override
            Object read(Cursor cursor, int index) {
                // Any non-zero stored value reads as true.
                return cursor.getInt(index) != 0;
            }

            @Override
            public Object toDbValue(Object fieldValue) {
                // Writes 1 or 0, which the != 0 test above reads back. A null stays null so the
                // column stays NULL.
                return fieldValue == null ? null : (((Boolean) fieldValue) ? 1 : 0);
            }
        };
        ColumnType stringType = new SimpleType("TEXT") {
            @Override
            Object read(Cursor cursor, int index) {
                return cursor.getString(index);
            }
        };
        ColumnType bytesType = new SimpleType("BLOB") {
            @Override
            Object read(Cursor cursor, int index) {
                return cursor.getBlob(index);
            }
        };
        // The primitive class and the boxed class share one converter, because a field may be
        // declared either way.
        put(integer, int.class, Integer.class);
        put(longType, long.class, Long.class);
        put(shortType, short.class, Short.class);
        put(byteType, byte.class, Byte.class);
        put(floatType, float.class, Float.class);
        put(doubleType, double.class, Double.class);
        put(booleanType, boolean.class, Boolean.class);
        put(stringType, String.class);
        put(bytesType, byte[].class);
    }

    private static void put(ColumnType type, Class<?>... classes) {
        for (Class<?> c : classes) {
            TYPES.put(c, type);
        }
    }

    /**
     * Returns null for a type that can't be stored.
     */
    public static ColumnType getColumnType(Class<?> fieldType) {
        // The exact lookup runs first, so String and byte[] get their own converters even though
        // both are Serializable and would also pass the check below.
        ColumnType type = TYPES.get(fieldType);
        if (type == null && fieldType != null && (Serializable.class.isAssignableFrom(fieldType)
                || Collection.class.isAssignableFrom(fieldType) || Map.class.isAssignableFrom(fieldType))) {
            // For example, an ArrayList field or a field of a Serializable entity class lands here
            // and is stored as a BLOB.
            type = SERIALIZED;
        }
        return type;
    }

    public static boolean isSupportedType(Class<?> fieldType) {
        return getColumnType(fieldType) != null;
    }

    /** Reads one cursor type; the value passes to and from the field unchanged. */
    private abstract static class SimpleType implements ColumnType {
        private final String dbType;

        SimpleType(String dbType) {
            this.dbType = dbType;
        }

        abstract Object read(Cursor cursor, int index);

        @Override
        public Object getColumnValue(Cursor cursor, int index) {
            // NULL is tested first, so a NULL column gives null rather than whatever the primitive
            // getter would return for it.
            return cursor.isNull(index) ? null : read(cursor, index);
        }

        @Override
        public Object toFieldValue(Object columnValue, ClassLoader loader) {
            // read already produced the field's boxed type, so no conversion is needed.
            return columnValue;
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            return fieldValue;
        }

        @Override
        public String getColumnDbType() {
            return dbType;
        }
    }

    /** Resolves the stored classes through the entity's class loader. */
    private static class LoaderObjectInputStream extends ObjectInputStream {
        private final ClassLoader loader;

        LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
            super(in);
            this.loader = loader;
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (loader != null) {
                try {
                    // Passing false loads the class without running its static initializers.
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    // fall back to the default lookup
                }
            }
            // Reached with a null loader, or when the entity's loader lacks the class; the
            // stream's default resolution is used instead.
            return super.resolveClass(desc);
        }
    }
}
