/*
 * Resolves and caches table metadata for a bean class using reflection: its table name, its
 * version and dynamic flag from the Table annotation, its column map and its primary-key fields.
 * Name, column and key lookups check a static map first and reflect only on a miss, so later calls
 * for the same class get the cached object. Column and key collection walk from the class up
 * through its superclasses and stop at Object.
 */
package com.tencent.component.db.table;

import android.text.TextUtils;

import com.tencent.component.db.type.ColumnTypes;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;
import com.tencent.component.db.mapping.ColumnEntity;
import com.tencent.component.db.mapping.IdEntity;
import com.tencent.component.db.DatabaseModule;
import com.tencent.component.utils.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 与数据库表相关的工具类：表名、表版本、列字段与主键字段的解析及缓存
 */
public class TableUtils {

    /** 将tableName存放在此并且key为Class */
    private static ConcurrentHashMap<Class, String> tableNames = new ConcurrentHashMap<Class, String>();

    // table have property
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, ColumnEntity>> propertyCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, ColumnEntity>>();
    
    // table id field
    private static ConcurrentHashMap<String, ArrayList<IdEntity>> idFieldCache = new ConcurrentHashMap<String, ArrayList<IdEntity>>();
    /**
     * 该表名可能手工指定，即修改了生成的表名
     * 
     * @param clazz
     *            表对应的类
     * @param tableName
     *            为空时,为系统自动生成表名
     * @return 表名
     */
    public static String getTableName(Class<?> clazz, String tableName) {
        // 如果表名为空
        if (TextUtils.isEmpty(tableName)) {
            // 从缓存中拿
            tableName = tableNames.get(clazz);
            // 如果还是为空
            if (TextUtils.isEmpty(tableName)) {
                // 拿到注解表
                Table table = clazz.getAnnotation(Table.class);
                // 若无该注解或注解中没有表名
                if (table == null || TextUtils.isEmpty(table.name())) {
                    // 表名由类的名字，将'.'变成'_'，改成小写组成
                    tableName = clazz.getName().toLowerCase().replace('.', '_');
                } else {
                    // 若有该注解，表名为注解中的名字
                    tableName = table.name();
                }
                // 放到缓存中
                tableNames.put(clazz, tableName);
            }
        }
        // An empty argument resolves from tableNames, then from the Table annotation's name, then
        // from the class name lower-cased with dots turned into underscores (a.b.UserInfo gives
        // a_b_userinfo), and is then cached. A non-empty argument is returned unchanged and never
        // cached.
        return tableName;
    }

    /**
     * 返回表的版本号，没有Table注解时为1
     * 
     * @param beanClass
     * @return 表版本
     */
    public static int getTableVersion(Class<?> beanClass) {
        // Read from the annotation on each call, not cached; a class without Table counts as
        // version 1.
        Table table = beanClass.getAnnotation(Table.class);
        return table == null ? 1 : table.version();
    }

    /**
     * A class without the Table annotation is never dynamic.
     */
    public static boolean isDynamicTable(Class<?> beanClass) {
        Table table = beanClass.getAnnotation(Table.class);
        return table == null ? false : table.dynamicClass();
    }

    /**
     * 获取该表中所有属性，key为列名
     * 
     * @param beanClass
     * @return
     */
    public synchronized static ConcurrentHashMap<String, ColumnEntity> getPropertyMap(Class<?> beanClass,DatabaseModule dbProfile) {
        // Synchronized, so two threads cannot both miss and build separate maps for one class;
        // every caller shares one map per canonical name.
        ConcurrentHashMap<String, ColumnEntity> map;
        // 如果穿过来的类存在表map中
        if (propertyCache.containsKey(beanClass.getCanonicalName())) {
            // 从中抽出该类对应的表信息
            map = propertyCache.get(beanClass.getCanonicalName());
        } else {
            // 不存在则新建一个，并将该表信息放到表map中
            map = new ConcurrentHashMap<String, ColumnEntity>();
            collectProperties(beanClass, map, dbProfile);
            // If collection hit an exception, the map holds only the columns gathered before it,
            // and that partial map is what gets cached.
            propertyCache.put(beanClass.getCanonicalName(), map);
        }

        return map;
    }

    private static void collectProperties(Class<?> beanClass, ConcurrentHashMap<String, ColumnEntity> map, DatabaseModule dbProfile) {
        //该类不存在也没有必要继续拿它的字段
        if (beanClass == null || Object.class.equals(beanClass)) {
            // Base case of the upward walk: getSuperclass of a top-level class eventually gives
            // Object.
            return;
        }
        try {
            // 拿到所有字段
            Field[] fields = beanClass.getDeclaredFields();
            // 遍历所有字段
            for (Field field : fields) {
                // 是否静态字段，是静态字段就不要
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // 没有Column注解的字段也不要
                if (!ColumnEntity.hasColumnAnnotation(field)) {
                    continue;
                }
                // 只处理支持的字段类型
                if (!ColumnTypes.isSupportedType(field.getType())) {
                    // An annotated field whose Java type ColumnTypes does not support is dropped
                    // without notice.
                    continue;
                }
                // 将该列转为ColumnEntity
                ColumnEntity column = new ColumnEntity(beanClass, field);
                // 如果map中还没有该列名，将该column放进map中
                if (!map.containsKey(column.getColumnName())) {
                    // The subclass is scanned before its parents, so when a parent has a column
                    // with the same name, the subclass's column wins.
                    map.put(column.getColumnName(), column);
                }
            }

            // 父类也进行处理
            Class<?> superClass = beanClass.getSuperclass();
            collectProperties(superClass, map, dbProfile);
        } catch (Throwable e) {
            // Any Throwable ends the walk for this class and its parents, and is logged rather
            // than rethrown.
            Logger.e("TableUtils", e.getMessage(),e);
        }
    }
    
    public synchronized static ArrayList<IdEntity> getIdFields(Class<?> beanClass) {
        ArrayList<IdEntity> ret = null;
        // Object类没有主键字段
        if (Object.class.equals(beanClass)) {
            // Returns null, not an empty list, for Object; this ends the superclass recursion.
            return ret;
        }
        
        if (idFieldCache.containsKey(beanClass.getCanonicalName())) {
            // 从中抽出该类对应的表信息
            ret = idFieldCache.get(beanClass.getCanonicalName());
        } else {
            ret = new ArrayList<IdEntity>();
            
            // 拿到所有字段
            Field[] fields = beanClass.getDeclaredFields();
            // 遍历所有字段
            if (fields != null) {
                for (Field field : fields) {
                    // 拿到注解表
                    Id id = field.getAnnotation(Id.class);
                    // 若有该注解
                    if (id != null) {
                        ret.add(new IdEntity(beanClass, field));
                    }
                }
                
                // 没有Id注解时，取名为id或_id的字段
                if (ret.isEmpty()) {
                    // Used only when no field of this class has Id; only the first id or _id field
                    // in getDeclaredFields order is taken.
                    for (Field field : fields) {
                        if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
                            ret.add(new IdEntity(beanClass, field));
                            break;
                        }
                    }
                }
            }
            
            // Parent keys come from their own cache entry and are appended after this class's
            // keys. For example, a class with an Id field a whose parent has a plain _id field
            // gets [a, _id].
            ArrayList<IdEntity> superIdFields = getIdFields(beanClass.getSuperclass());
            if (superIdFields != null && !superIdFields.isEmpty()) {
                ret.addAll(superIdFields);
            }
            
            // At most one key in the whole hierarchy may be auto-increment. The check throws on
            // the second one, before the put, so a failing class is never cached and each call for
            // it throws again.
            int autoIncrementCount = 0;
            for (IdEntity entity : ret) {
                if (entity.isAutoIncrement()) {
                    autoIncrementCount++;
                }
                if (autoIncrementCount > 1) {
                    throw new RuntimeException("There's more than one field declared to autoIncrement.");
                }
            }
            
            // 放到缓存中
            idFieldCache.put(beanClass.getCanonicalName(), ret);
        }
        
        return ret;
    }
}
