/*
 * Maps FromToLanguagesTable entities, an id plus one name, to rows of FROM_TO_LANGUAGES_TABLE for
 * greenDAO. The Properties ordinals fix a column order that createTable, both bindValues overloads
 * and both readers follow. Ordinal n is read at cursor column offset + n and bound at statement
 * index n + 1. On insert, a null id is left unbound so SQLite assigns the next row id, which
 * updateKeyAfterInsert writes back into the entity.
 */
package com.meltavio.translator.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavio.translator.greendao.table.FromToLanguagesTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FROM_TO_LANGUAGES_TABLE".
 */
public class FromToLanguagesTableDao extends AbstractDao<FromToLanguagesTable, Long> {

    public static final String TABLENAME = "FROM_TO_LANGUAGES_TABLE";

    /**
     * Properties of entity FromToLanguagesTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key. Ordinal 0 maps to column _id, and ordinal 1 (name)
         * is read at offset + 1 and bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


    public FromToLanguagesTableDao(DaoConfig config) {
        super(config);
    }

    public FromToLanguagesTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this builds CREATE TABLE IF NOT EXISTS "FROM_TO_LANGUAGES_TABLE";
        // without it the statement fails when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FROM_TO_LANGUAGES_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FROM_TO_LANGUAGES_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FromToLanguagesTable entity) {
        // Clearing first matters because statements are reused. Without it, a null field skipped
        // below would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        // SQLite bind indexes start at 1, so id goes to index 1 and name to index 2.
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
    protected final void bindValues(SQLiteStatement stmt, FromToLanguagesTable entity) {
        // Must bind the same indexes as the DatabaseStatement overload, so that both statement
        // types write identical rows.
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
        // offset is the column where this entity's columns begin, so a cursor with other columns
        // ahead of them can still be read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FromToLanguagesTable readEntity(Cursor cursor, int offset) {
        // Each column maps SQL NULL to a null field. For example, a row with _id 5 and a NULL NAME
        // yields id 5 and name null.
        FromToLanguagesTable entity = new FromToLanguagesTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FromToLanguagesTable entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(FromToLanguagesTable entity, long rowId) {
        // rowId is the id SQLite gave the new row. Storing it lets later update and delete calls
        // find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FromToLanguagesTable entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FromToLanguagesTable entity) {
        // Unlike getKey, this dereferences entity, so it needs a non-null argument; an entity that
        // has never been inserted reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that the in-place readEntity and updateKeyAfterInsert may
        // change existing entity objects.
        return true;
    }

}
