/*
 * Maps RecordTable entities to rows of RECORD_TABLE. Each entity holds a source and a target text,
 * with their languages, voices, chinaname and name values, plus a time string. All eleven non-key
 * columns are nullable TEXT, so every field follows one rule: a null field is left unbound on
 * write, and a NULL column becomes null on read. Ordinals 0 to 11 fix the order shared by
 * createTable, bind indexes 1 to 12 in both bindValues overloads, and cursor columns offset to
 * offset + 11 in both readers. Adding or reordering a field means changing all of these together.
 * SQLite assigns the id on insert, and updateKeyAfterInsert copies it back.
 */
package com.meltavio.translator.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavio.translator.greendao.table.RecordTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECORD_TABLE".
 */
public class RecordTableDao extends AbstractDao<RecordTable, Long> {

    public static final String TABLENAME = "RECORD_TABLE";

    /**
     * Properties of entity RecordTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, and later ordinals step by one. For example, Time is ordinal 11,
         * so it is read at offset + 11 and bound at index 12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property From_text = new Property(1, String.class, "from_text", false, "FROM_TEXT");
        public final static Property To_text = new Property(2, String.class, "to_text", false, "TO_TEXT");
        public final static Property From_language = new Property(3, String.class, "from_language", false, "FROM_LANGUAGE");
        public final static Property To_language = new Property(4, String.class, "to_language", false, "TO_LANGUAGE");
        public final static Property From_voice = new Property(5, String.class, "from_voice", false, "FROM_VOICE");
        public final static Property To_voice = new Property(6, String.class, "to_voice", false, "TO_VOICE");
        public final static Property From_chinaname = new Property(7, String.class, "from_chinaname", false, "FROM_CHINANAME");
        public final static Property To_chinaname = new Property(8, String.class, "to_chinaname", false, "TO_CHINANAME");
        public final static Property From_name = new Property(9, String.class, "from_name", false, "FROM_NAME");
        public final static Property To_name = new Property(10, String.class, "to_name", false, "TO_NAME");
        /**
         * TIME is stored as TEXT, so SQL ordering on this column compares strings, not numbers or
         * dates.
         */
        public final static Property Time = new Property(11, String.class, "time", false, "TIME");
    }


    public RecordTableDao(DaoConfig config) {
        super(config);
    }

    public RecordTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the ordinals, because the bind indexes and cursor offsets
        // below assume it.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROM_TEXT\" TEXT," + // 1: from_text
                "\"TO_TEXT\" TEXT," + // 2: to_text
                "\"FROM_LANGUAGE\" TEXT," + // 3: from_language
                "\"TO_LANGUAGE\" TEXT," + // 4: to_language
                "\"FROM_VOICE\" TEXT," + // 5: from_voice
                "\"TO_VOICE\" TEXT," + // 6: to_voice
                "\"FROM_CHINANAME\" TEXT," + // 7: from_chinaname
                "\"TO_CHINANAME\" TEXT," + // 8: to_chinaname
                "\"FROM_NAME\" TEXT," + // 9: from_name
                "\"TO_NAME\" TEXT," + // 10: to_name
                "\"TIME\" TEXT);"); // 11: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes every stored record. DevOpenHelper reaches this through dropAllTables
        // on each upgrade.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordTable entity) {
        // The statement is reused, so without this a null field skipped below would keep the value
        // bound for the previous entity.
        stmt.clearBindings();

        // Index 1 is left empty when id is null, so SQLite picks the next id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Each text field binds at its ordinal plus one: from_text (ordinal 1) goes to index 2,
        // and so on up to time at index 12.
        String from_text = entity.getFrom_text();
        if (from_text != null) {
            stmt.bindString(2, from_text);
        }

        String to_text = entity.getTo_text();
        if (to_text != null) {
            stmt.bindString(3, to_text);
        }

        String from_language = entity.getFrom_language();
        if (from_language != null) {
            stmt.bindString(4, from_language);
        }

        String to_language = entity.getTo_language();
        if (to_language != null) {
            stmt.bindString(5, to_language);
        }

        String from_voice = entity.getFrom_voice();
        if (from_voice != null) {
            stmt.bindString(6, from_voice);
        }

        String to_voice = entity.getTo_voice();
        if (to_voice != null) {
            stmt.bindString(7, to_voice);
        }

        String from_chinaname = entity.getFrom_chinaname();
        if (from_chinaname != null) {
            stmt.bindString(8, from_chinaname);
        }

        String to_chinaname = entity.getTo_chinaname();
        if (to_chinaname != null) {
            stmt.bindString(9, to_chinaname);
        }

        String from_name = entity.getFrom_name();
        if (from_name != null) {
            stmt.bindString(10, from_name);
        }

        String to_name = entity.getTo_name();
        if (to_name != null) {
            stmt.bindString(11, to_name);
        }

        // Last column; a null time stays NULL in the row.
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(12, time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordTable entity) {
        // Must stay in step with the DatabaseStatement overload above: same fields, same indexes,
        // same null skipping.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String from_text = entity.getFrom_text();
        if (from_text != null) {
            stmt.bindString(2, from_text);
        }

        String to_text = entity.getTo_text();
        if (to_text != null) {
            stmt.bindString(3, to_text);
        }

        String from_language = entity.getFrom_language();
        if (from_language != null) {
            stmt.bindString(4, from_language);
        }

        String to_language = entity.getTo_language();
        if (to_language != null) {
            stmt.bindString(5, to_language);
        }

        String from_voice = entity.getFrom_voice();
        if (from_voice != null) {
            stmt.bindString(6, from_voice);
        }

        String to_voice = entity.getTo_voice();
        if (to_voice != null) {
            stmt.bindString(7, to_voice);
        }

        String from_chinaname = entity.getFrom_chinaname();
        if (from_chinaname != null) {
            stmt.bindString(8, from_chinaname);
        }

        String to_chinaname = entity.getTo_chinaname();
        if (to_chinaname != null) {
            stmt.bindString(9, to_chinaname);
        }

        String from_name = entity.getFrom_name();
        if (from_name != null) {
            stmt.bindString(10, from_name);
        }

        String to_name = entity.getTo_name();
        if (to_name != null) {
            stmt.bindString(11, to_name);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(12, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the record's twelve columns start anywhere in the cursor. With offset 3, the
        // key is read from column 3 and time from column 14.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a fresh entity from twelve consecutive columns. A NULL column becomes a null field,
     * never an empty string.
     */
    @Override
    public RecordTable readEntity(Cursor cursor, int offset) {
        // Columns follow the RecordTable constructor, which takes the chinaname values before the name values.
        RecordTable entity = new RecordTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // from_text
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // to_text
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // from_language
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // to_language
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // from_voice
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // to_voice
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // from_chinaname
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // to_chinaname
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // from_name
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // to_name
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // time
        );
        // Returns a new object on every call; refreshing an object that already exists goes
        // through the three-argument readEntity.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecordTable entity, int offset) {
        // Fills an existing object in place, column for column as the constructing reader does, so
        // a NULL column clears the matching field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom_text(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTo_text(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFrom_language(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo_language(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFrom_voice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTo_voice(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFrom_chinaname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTo_chinaname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFrom_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTo_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(RecordTable entity, long rowId) {
        // Stores the SQLite row id in the entity so that later update or delete calls address the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecordTable entity) {
        // Gives null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecordTable entity) {
        // Requires a non-null entity. A record not yet inserted has a null id and reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO change existing RecordTable objects, as the in-place readEntity and
        // updateKeyAfterInsert do.
        return true;
    }

}
