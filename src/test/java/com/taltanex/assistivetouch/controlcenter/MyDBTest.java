/*
 * Robolectric test of the favourites database, whose rows pair a slot id with a package name.
 */
package com.taltanex.assistivetouch.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDBTest {

    /**
     * One database on the test application, closed after the test.
     */
    private final MyDB db = new MyDB(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    @Test
    public void favourites_insertSelectUpdateDeleteAndUpgrade() {
        // An empty slot reads as an empty string; insert returns the new row id, and a second
        // insert for a taken id returns -1.
        assertEquals("", db.select(1));
        assertEquals(1, db.insert(1, "com.example.notes"));
        assertEquals(-1, db.insert(1, "com.example.maps"));
        db.insert(2, "com.example.maps");
        assertEquals("com.example.notes", db.select(1));
        assertTrue(db.isAppExists("com.example.maps"));
        assertFalse(db.isAppExists("com.example.mail"));

        // update returns the number of rows changed, 0 for an id that has no row.
        assertEquals(1, db.update(1, "com.example.mail"));
        assertEquals(0, db.update(7, "com.example.mail"));
        ContentValues values = new ContentValues();
        values.put("package_name", "com.example.clock");
        assertEquals(1, db.update(values, "id=?", new String[]{"2"}));

        // The returned cursors are read without moving them, so they must come back on their first
        // row: clock first in descending id order, and id 1 first for queryAll.
        Cursor clause = db.select("package_name LIKE ?", new String[]{"com.example.%"}, "id DESC");
        assertEquals(2, clause.getCount());
        assertEquals("com.example.clock", clause.getString(1));
        Cursor all = db.queryAll();
        assertEquals(2, all.getCount());
        assertEquals(1, all.getInt(0));

        // Deleting by package name frees its slot, and upgradeTables leaves the table empty.
        assertEquals(1, db.delete("com.example.mail"));
        assertEquals("", db.select(1));
        db.upgradeTables();
        assertEquals(0, db.queryAll().getCount());
    }
}
