/*
 * Maps RecentCommonLanguagesTable entities, an id and a name, to rows of
 * RECENT_COMMON_LANGUAGES_TABLE. The column layout matches FROM_TO_LANGUAGES_TABLE, but the rows
 * live in their own table. Ordinal n ties cursor column offset + n to bind index n + 1 across
 * createTable, both bindValues overloads and both readers. Null fields stay unbound and are stored
 * as NULL, and the SQLite-assigned id is written back after insert.
 */
package com.meltavio.translator.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavio.translator.greendao.table.RecentCommonLanguagesTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECENT_COMMON_LANGUAGES_TABLE".
 */
public class RecentCommonLanguagesTableDao extends AbstractDao<RecentCommonLanguagesTable, Long> {

    public static final String TABLENAME = "RECENT_COMMON_LANGUAGES_TABLE";

    /**
     * Properties of entity RecentCommonLanguagesTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 is read at cursor offset + 1 and bound at index 2.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


    public RecentCommonLanguagesTableDao(DaoConfig config) {
        super(config);
    }

    public RecentCommonLanguagesTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so an id seen once
        // never points at a later row.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_COMMON_LANGUAGES_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when asked; without it, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_COMMON_LANGUAGES_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentCommonLanguagesTable entity) {
        // Clears leftovers from the previous entity bound to this reused statement, so a skipped
        // null name is stored as NULL.
        stmt.clearBindings();

        // A null id stays unbound, which lets SQLite pick the id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentCommonLanguagesTable entity) {
        // Binds the same way as the overload above; the two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL key from being turned into a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RecentCommonLanguagesTable readEntity(Cursor cursor, int offset) {
        // A row with _id 3 and a NULL name becomes an entity with id 3 and a null name.
        RecentCommonLanguagesTable entity = new RecentCommonLanguagesTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentCommonLanguagesTable entity, int offset) {
        // Overwrites both fields in place, including setting name to null when the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(RecentCommonLanguagesTable entity, long rowId) {
        // Makes the entity carry its new key immediately after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecentCommonLanguagesTable entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecentCommonLanguagesTable entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
