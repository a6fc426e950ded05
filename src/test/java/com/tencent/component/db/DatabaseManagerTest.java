/*
 * Tests table versioning in DatabaseManager. ClipV1 and ClipV2 map to the same table "Clip" at
 * versions 1 and 2, so asking for the ClipV2 entity after saving rows through ClipV1 is a table
 * upgrade. With an entity listener, the upgrade goes to onTableUpgrade and the rows stay. Without
 * one, the table comes back empty with the new column.
 */
package com.tencent.component.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Table(name = "Clip", version = 1)
    public static class ClipV1 {
        @Id(strategy = 3)
        public long id;
        @Column(name = "path")
        public String path;
    }

    /**
     * This class uses the same table name as ClipV1, with a higher version and one more column,
     * title.
     */
    @Table(name = "Clip", version = 2)
    public static class ClipV2 {
        @Id(strategy = 3)
        public long id;
        @Column(name = "path")
        public String path;
        @Column(name = "title")
        public String title;
    }

    private static ClipV1 clip(String path) {
        ClipV1 c = new ClipV1();
        c.path = path;
        return c;
    }

    /** Records the table changes and adds the new column, as the plug-in's upgrade listeners do. */
    private static class Migration implements DatabaseCallbacks.EntityListener {
        final List<String> calls = new ArrayList<String>();

        public void onDatabaseUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
        }

        public void onDatabaseDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
        }

        public void onTableUpgrade(SqlDatabase db, String tableName, int oldVersion, int newVersion) {
            calls.add(tableName + " " + oldVersion + "->" + newVersion);
            // Here the existing rows and columns are kept, so the listener adds the column that
            // ClipV2 declares, and the title update below relies on it.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN title TEXT");
        }

        public void onTableDowngrade(SqlDatabase db, String tableName, int oldVersion, int newVersion) {
            calls.add(tableName + " " + oldVersion + "->" + newVersion);
        }
    }

    @Test
    public void newTableVersionGoesToTheListenerAndKeepsRows() {
        Migration migration = new Migration();
        // Each test uses its own database name, so tables made by one test do not appear in the
        // other.
        DatabaseManager manager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication(), 1, "migrated", null, migration);
        manager.getEntity(ClipV1.class, null, null, true).saveOrUpdate(clip("/a.mp4"));

        // Requesting the version-2 entity is what triggers the upgrade, which happens once and is
        // recorded as "Clip 1->2".
        DatabaseCallbacks<ClipV2> v2 = manager.getEntity(ClipV2.class, null, null, true);
        ClipV2 row = v2.findAll().get(0);
        assertEquals("/a.mp4", row.path);
        assertEquals(1, migration.calls.size());
        assertEquals("Clip 1->2", migration.calls.get(0));
        row.title = "kept";
        // Only the title column is written.
        v2.update(row, "title");
        assertEquals("kept", v2.findAll().get(0).title);
    }

    @Test
    public void withoutListenerAChangedTableIsRebuiltEmpty() {
        DatabaseManager manager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication(), 1, "rebuilt", null, null);
        DatabaseCallbacks<ClipV1> v1 = manager.getEntity(ClipV1.class, null, null, true);
        v1.saveOrUpdate(clip("/a.mp4"));
        v1.saveOrUpdate(clip("/b.mp4"));
        assertEquals(2, v1.findAll().size());

        // With no listener, the version change drops both saved rows.
        DatabaseCallbacks<ClipV2> v2 = manager.getEntity(ClipV2.class, null, null, true);
        assertTrue(v2.findAll().isEmpty());
        ClipV2 c = new ClipV2();
        c.path = "/c.mp4";
        c.title = "new";
        v2.saveOrUpdate(c);
        assertEquals("new", v2.findAll().get(0).title);
    }
}
