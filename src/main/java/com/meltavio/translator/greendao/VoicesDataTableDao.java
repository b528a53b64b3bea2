/*
 * Maps VoicesDataTable entities to rows of VOICES_DATA_TABLE through greenDAO's AbstractDao, keyed
 * by the Long id. Writes go from the entity through bindValues, which fills a statement by column
 * position. Reads go from a cursor through readKey and readEntity, using the same positions
 * counted from an offset. After an insert, updateKeyAfterInsert copies the generated row id back
 * into the entity, so later updates and deletes find the row. The column order in Properties,
 * createTable, bindValues and readEntity must match in all four places.
 */
package com.meltavio.translator.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavio.translator.greendao.table.VoicesDataTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VOICES_DATA_TABLE".
 */
public class VoicesDataTableDao extends AbstractDao<VoicesDataTable, Long> {

    public static final String TABLENAME = "VOICES_DATA_TABLE";

    /**
     * Properties of entity VoicesDataTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is also the cursor offset that readKey and readEntity use; true marks the
         * primary key, and "_id" is the column name while "id" is the entity field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Locale = new Property(2, String.class, "locale", false, "LOCALE");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
    }


    public VoicesDataTableDao(DaoConfig config) {
        super(config);
    }

    public VoicesDataTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite assign the id when none is bound, and it never reuses ids of
        // deleted rows; every other column is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"VOICES_DATA_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LOCALE\" TEXT," + // 2: locale
                "\"PATH\" TEXT);"); // 3: path
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICES_DATA_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoicesDataTable entity) {
        // Statements are reused, so clearing first matters: a field that is null now stays
        // unbound, which SQLite stores as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so column ordinal n binds at n+1; leaving id unbound on
            // insert lets SQLite generate it.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(3, locale);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VoicesDataTable entity) {
        // Binds the same values as the DatabaseStatement overload above, for a plain Android
        // SQLiteStatement; keep both in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(3, locale);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, e.g. with offset 4 the id is
        // read from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VoicesDataTable readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order; the isNull checks keep NULL columns
        // as null in the entity.
        VoicesDataTable entity = new VoicesDataTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // locale
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // path
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VoicesDataTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocale(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(VoicesDataTable entity, long rowId) {
        // rowId is the id SQLite generated for the insert; storing it makes hasKey true for this
        // entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VoicesDataTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VoicesDataTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells AbstractDao that rows of this table can be updated in place through their
        // key.
        return true;
    }

}
