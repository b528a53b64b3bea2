/*
 * Maps BaiduImageTable entities to the SQLite table BAIDU_IMAGE_TABLE for greenDAO. createTable
 * and dropTable manage the schema. AbstractDao then calls bindValues to fill insert and update
 * statements, readKey and readEntity to build entities from a cursor, and updateKeyAfterInsert to
 * give the new row id back to the entity. The column order, 0 for _id and 1 for DATA, must match
 * the Properties ordinals, the bind indexes (ordinal + 1) and the cursor offsets.
 */
package com.meltavio.translator.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavio.translator.greendao.table.BaiduImageTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BAIDU_IMAGE_TABLE".
 */
public class BaiduImageTableDao extends AbstractDao<BaiduImageTable, Long> {

    public static final String TABLENAME = "BAIDU_IMAGE_TABLE";

    /**
     * Properties of entity BaiduImageTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position and the last is the SQL column name, so
         * queries on Id use _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Data = new Property(1, String.class, "data", false, "DATA");
    }


    /**
     * Both forms pass the config (table, columns, identity scope) to AbstractDao; only the second
     * also keeps the DaoSession.
     */
    public BaiduImageTableDao(DaoConfig config) {
        super(config);
    }

    public BaiduImageTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, so it can run
        // at every start; without it, a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT means row ids are never reused, even after the highest row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"BAIDU_IMAGE_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATA\" TEXT);"); // 1: data
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws; in both cases all rows
        // are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BAIDU_IMAGE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BaiduImageTable entity) {
        // The statement is reused for many entities, so old bindings are cleared first; a null
        // field left unbound is then written as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }
    }

    /**
     * The same binding for a plain SQLiteStatement; both overloads must stay identical, or rows
     * written through the two paths will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BaiduImageTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; it is not zero when the query
        // selects other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BaiduImageTable readEntity(Cursor cursor, int offset) {
        // A NULL column becomes null, not 0 or "", so data stored as null reads back as null.
        BaiduImageTable entity = new BaiduImageTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BaiduImageTable entity, int offset) {
        // Refills an instance that already exists, for example when the DAO reloads an entity it
        // already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(BaiduImageTable entity, long rowId) {
        // Writes the new row id into the entity so that later update or delete calls find the row;
        // for example, the first insert into an empty table gives 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BaiduImageTable entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BaiduImageTable entity) {
        // A null id marks an entity that has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
