/*
 * Exercises the generated table helpers end to end on Robolectric. Small factory methods build
 * Item and Membership entities, and each test checks the rows that every call leaves behind. Each
 * test runs after setUp has closed both helpers and initialized the schema for the test
 * application, and the counts asserted below assume every test starts with empty tables. The tests
 * run from schema creation through id write-back, updates, deletes, where-builder queries and
 * composite keys, to dispatch by entity class and reuse after close.
 */
package net.rallemex.joogar2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.rallemex.joogar2.entities.Item;
import net.rallemex.joogar2.entities.ItemTable;
import net.rallemex.joogar2.entities.Membership;
import net.rallemex.joogar2.entities.MembershipTable;
import net.rallemex.joogar2.generated.JoogarRecord;
import net.rallemex.joogar2.generated.JoogarSchema;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JoogarTest {

    @Before
    public void setUp() {
        // The helpers are closed before init so nothing compiled in an earlier test carries over;
        // closeCompilesStatementsAgain shows that a closed helper still works on its next use.
        ItemTable.close();
        MembershipTable.close();
        JoogarSchema.init(RuntimeEnvironment.getApplication());
    }

    private static Item item(String name, int quantity) {
        Item item = new Item();
        item.name = name;
        item.quantity = quantity;
        return item;
    }

    private static Membership membership(String groupName, long userId, String badge) {
        Membership membership = new Membership();
        membership.groupName = groupName;
        membership.userId = userId;
        membership.badge = badge;
        return membership;
    }

    @Test
    public void schemaCreatesTablesAndIndexes() {
        // The private weight field gets a column through its getter and setter, while the static
        // instances field and the transient note field get none.
        assertEquals(new HashSet<>(Arrays.asList("id", "name", "quantity", "done", "price", "data", "weight")),
                new HashSet<>(Arrays.asList(ItemTable.columns)));

        // Item's Table annotation names no database, and this query expects Item's indexes in the
        // file named joogar.db.
        SQLiteDatabase database = RuntimeEnvironment.getApplication().openOrCreateDatabase("joogar.db", 0, null);
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'Item'", null);
        // Two indexes come from Item's TableIndexes, one on name and one on quantity plus done; a
        // count of two leaves no room for an automatic index on id.
        assertEquals(2, cursor.getCount());
        cursor.close();

        MembershipTable.insert(membership("admins", 1, "gold"));
        try {
            // This row has a different key but the same badge, so the unique badge index refuses
            // it and the count stays at one.
            MembershipTable.insert(membership("users", 2, "gold"));
            fail("a duplicate badge is refused by the unique index");
        } catch (SQLiteConstraintException expected) {
            assertEquals(1, MembershipTable.countAll());
        }
    }

    @Test
    public void saveAndInsertWriteBackIdsAndReadEveryType() {
        Item item = item("pen", 3);
        item.done = true;
        item.data = new byte[]{1, 2};
        item.setWeight(1.5f);
        // save returns the new id and also writes it into item.id.
        long id = ItemTable.save(item);
        assertTrue(id > 0);
        assertEquals(id, item.id);

        Item read = ItemTable.findById(id);
        assertEquals("pen", read.name);
        assertEquals(3, read.quantity);
        assertTrue(read.done);
        // price was never set, so the boxed Double comes back null rather than zero.
        assertNull(read.price);
        assertArrayEquals(new byte[]{1, 2}, read.data);
        assertEquals(1.5f, read.getWeight(), 0);

        item.name = "pencil";
        // With id set and the row present, save updates in place and returns the same id.
        assertEquals(id, ItemTable.save(item));
        try {
            // insert never replaces a row: the key clash throws and the stored name stays pencil.
            ItemTable.insert(item);
            fail("insert of an existing key is refused");
        } catch (SQLiteConstraintException expected) {
            assertEquals("pencil", ItemTable.findById(id).name);
        }

        Item other = item("cup", 1);
        ItemTable.insert(other);
        assertNotEquals(id, other.id);
        ItemTable.insertInTx(item("a", 1), item("b", 1));
        ItemTable.saveInTx(Arrays.asList(item("c", 1), item("d", 1)));
        ContentValues values = new ContentValues();
        values.put("name", "e");
        assertTrue(ItemTable.insert(values) > 0);
        values.put("id", id);
        // With CONFLICT_IGNORE the clash on id is skipped, and -1 comes back instead of a row id.
        assertEquals(-1, ItemTable.insertWithOnConflict(values, SQLiteDatabase.CONFLICT_IGNORE));
        // Seven rows: pencil, cup, a, b, c, d and e.
        assertEquals(7, ItemTable.countAll());
    }

    @Test
    public void update() {
        Item a = item("a", 1);
        Item b = item("b", 2);
        ItemTable.insertInTx(a, b);

        a.quantity = 10;
        assertTrue(ItemTable.update(a));
        b.quantity = 20;
        // updateInTx returns the number of rows it changed.
        assertEquals(1, ItemTable.updateInTx(Arrays.asList(b)));
        assertEquals(10, ItemTable.findById(a.id).quantity);
        assertEquals(20, ItemTable.findById(b.id).quantity);

        ContentValues values = new ContentValues();
        values.put("done", true);
        // Only the row named a matches, so one row changes.
        assertEquals(1, ItemTable.update(values, ItemTable.where().name().equal("a")));
        assertTrue(ItemTable.findById(a.id).done);
        assertFalse(ItemTable.findById(b.id).done);
        // Without a where clause every row is updated, here both.
        assertEquals(2, ItemTable.update(values));

        Item missing = item("x", 0);
        missing.id = 999;
        // No row has id 999, so update reports false.
        assertFalse(ItemTable.update(missing));
    }

    @Test
    public void delete() {
        Item a = item("a", 1);
        Item b = item("b", 2);
        Item c = item("c", 3);
        ItemTable.insertInTx(a, b, c, item("d", 4), item("e", 5));

        assertTrue(ItemTable.deleteById(a.id));
        // A second delete of the same id finds nothing and returns false.
        assertFalse(ItemTable.deleteById(a.id));
        assertNull(ItemTable.findById(a.id));
        assertTrue(ItemTable.delete(b));
        // b is already gone, so only c is deleted and the result is one.
        assertEquals(1, ItemTable.deleteInTx(Arrays.asList(c, b)));
        assertEquals(1, ItemTable.delete(ItemTable.where().name().equal("d")));
        // Once a, b, c and d are removed, only e remains for deleteAll.
        assertEquals(1, ItemTable.deleteAll());
        assertEquals(0, ItemTable.countAll());
    }

    @Test
    public void findWithWhereOrderByAndCounts() {
        Item done = item("c", 3);
        done.done = true;
        ItemTable.insertInTx(done, item("a", 1), item("b", 2), item("d", 4));

        List<String> names = new ArrayList<>();
        // Both chained quantity conditions apply, keeping quantities 2 and 3, which are b and c;
        // orderBy(NAME) then sorts them by name.
        for (Item item : ItemTable.find()
                .where(ItemTable.where().quantity().greaterThan(1).quantity().lessThan(4))
                .orderBy(ItemTable.NAME)
                .list()) {
            names.add(item.name);
        }
        assertEquals(Arrays.asList("b", "c"), names);
        assertEquals(4, ItemTable.find().list().size());

        assertEquals(1, ItemTable.count(ItemTable.where().done().equal(true)));
        // done false and name not a leaves b and d.
        assertEquals(2, ItemTable.count(ItemTable.where().done().equal(false).name().notEqual("a")));
        assertEquals(4, ItemTable.countAll());
        assertNull(ItemTable.findById(999));
    }

    @Test
    public void compositeKeyFindsAndDeletesByBothColumns() {
        MembershipTable.save(membership("admins", 1, "gold"));
        MembershipTable.save(membership("admins", 2, "silver"));
        MembershipTable.save(membership("users", 1, "iron"));
        // This has the same key as the first save, so that row is replaced: the count stays at
        // three and the badge becomes bronze.
        MembershipTable.save(membership("admins", 1, "bronze"));
        assertEquals(3, MembershipTable.countAll());
        assertEquals("bronze", MembershipTable.findByPrimaryKey("admins", 1).badge);

        // Deleting by both key columns removes only admins/1, and users/1 with the same userId
        // survives.
        assertTrue(MembershipTable.deleteByPrimaryKey("admins", 1));
        assertNull(MembershipTable.findByPrimaryKey("admins", 1));
        assertEquals("iron", MembershipTable.findByPrimaryKey("users", 1).badge);
    }

    @Test
    public void joogarRecordHandsOnToHelpers() {
        Item item = item("a", 1);
        // JoogarRecord picks the helper from the entity's class, and insert writes the id back,
        // which the findById below relies on.
        JoogarRecord.insert(item);
        item.quantity = 5;
        assertTrue(JoogarRecord.update(item));
        assertEquals(5, ItemTable.findById(item.id).quantity);
        JoogarRecord.save(membership("admins", 1, "gold"));
        assertEquals(1, MembershipTable.countAll());
        assertTrue(JoogarRecord.delete(item));
        assertEquals(0, ItemTable.countAll());
    }

    @Test
    public void closeCompilesStatementsAgain() {
        ItemTable.insert(item("a", 1));
        ItemTable.close();
        // After close the helper still inserts, and both rows are counted.
        ItemTable.insert(item("b", 2));
        assertEquals(2, ItemTable.countAll());
    }
}
