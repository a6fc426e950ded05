package com.tencent.component.db;

import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;

import java.util.List;

/**
 * Reads and writes the rows of one table as entities of type T. DatabaseCallbacks implements it.
 */
public interface EntityManager<T> {

    /** Inserts the entity, or replaces the row with its id; a new auto-increment id is set on it. */
    void saveOrUpdate(T entity);

    /** saveOrUpdate for each entity, in one transaction. */
    void saveAll(List<T> entities);

    /** Writes the named columns (all columns when none are named) to the row with the entity's id. */
    void update(T entity, String... columnNames);

    /** Deletes the row with the entity's id. */
    void delete(T entity);

    void delete(WhereBuilder where);

    void deleteAll();

    List<T> findAll();

    List<T> findAll(Selector selector);

    /** The first matching row, or null. */
    T findFirst(Selector selector);
}
