/*
 * Maps VoicesTable entities, one voice each, to rows of VOICES_TABLE using greenDAO's AbstractDao
 * with a Long key. An entity is written by binding its five fields by position in bindValues, and
 * read back by readEntity from the same positions in a cursor, starting at an offset. Once an
 * insert finishes, updateKeyAfterInsert stores the new row id in the entity, and from then on
 * hasKey and getKey report it. Adding or reordering a column means changing Properties,
 * createTable, both bindValues overloads and both readEntity methods together.
 */
package com.meltavio.translator.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavio.translator.greendao.table.VoicesTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VOICES_TABLE".
 */
public class VoicesTableDao extends AbstractDao<VoicesTable, Long> {

    /**
     * Same text as the quoted name in createTable and dropTable; these must change together.
     */
    public static final String TABLENAME = "VOICES_TABLE";

    /**
     * Properties of entity VoicesTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The Java field is shortName, but the column is SHORT_NAME; query builders refer to the
         * column through this Property.
         */
        public final static Property ShortName = new Property(2, String.class, "shortName", false, "SHORT_NAME");
        public final static Property Gender = new Property(3, String.class, "gender", false, "GENDER");
        public final static Property Locale = new Property(4, String.class, "locale", false, "LOCALE");
    }


    public VoicesTableDao(DaoConfig config) {
        super(config);
    }

    public VoicesTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so a second call with false on an existing table
        // fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The _id column is generated by SQLite when no id is bound; the other four columns are
        // nullable TEXT in ordinal order 1 to 4.
        db.execSQL("CREATE TABLE " + constraint + "\"VOICES_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SHORT_NAME\" TEXT," + // 2: shortName
                "\"GENDER\" TEXT," + // 3: gender
                "\"LOCALE\" TEXT);"); // 4: locale
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails inside execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICES_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoicesTable entity) {
        // Clears values left from the previous entity bound to this reused statement; without it,
        // a null gender could keep the last voice's gender.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Position 1 is _id; a null id stays unbound so the insert gets a fresh id.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(3, shortName);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }

        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(5, locale);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VoicesTable entity) {
        // Mirrors the DatabaseStatement overload for an Android SQLiteStatement, binding the same
        // values at the same positions.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(3, shortName);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }

        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(5, locale);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the first column of this entity's block is read, so a key can be fetched without
        // building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VoicesTable readEntity(Cursor cursor, int offset) {
        // Columns offset+0 to offset+4 map to id, name, shortName, gender and locale in
        // constructor order; a NULL column becomes null.
        VoicesTable entity = new VoicesTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // shortName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gender
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // locale
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VoicesTable entity, int offset) {
        // Overwrites every field of an existing instance, so a NULL column clears the old value
        // too.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setShortName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocale(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(VoicesTable entity, long rowId) {
        // Stores the id SQLite assigned, so the in-memory entity and the row stay linked for later
        // updates.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VoicesTable entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VoicesTable entity) {
        // True only after an id was set by insert, by load from the database or by the caller.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
