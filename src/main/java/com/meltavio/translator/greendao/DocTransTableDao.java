/*
 * Maps DocTransTable objects to rows of the SQLite table DOC_TRANS_TABLE through greenDAO's
 * AbstractDao. Writing goes through bindValues, which fills statement slots 1 to 8. Reading goes
 * through readEntity, which takes cursor columns offset+0 to offset+7. Three numberings must stay
 * aligned: the Properties ordinals, the column order in createTable, and the bind and cursor
 * positions. The id is a nullable Long key. When it is null on insert, SQLite assigns a rowid and
 * updateKeyAfterInsert writes it back onto the entity.
 */
package com.meltavio.translator.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavio.translator.greendao.table.DocTransTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DocTransTableDao extends AbstractDao<DocTransTable, Long> {

    /**
     * createTable and dropTable spell the quoted table name out literally, so a rename has to
     * change those strings as well.
     */
    public static final String TABLENAME = "DOC_TRANS_TABLE";

    /**
     * Properties of entity DocTransTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 equal the cursor offsets in readEntity and are one less than the bind
         * indexes. The true flag marks "id" as the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DocName = new Property(1, String.class, "DocName", false, "DOC_NAME");
        public final static Property DocTime = new Property(2, String.class, "DocTime", false, "DOC_TIME");
        public final static Property DocQueryId = new Property(3, String.class, "DocQueryId", false, "DOC_QUERY_ID");

        public final static Property DocFormat = new Property(4, String.class, "DocFormat", false, "DOC_FORMAT");
        /**
         * DocType is a primitive int, so its column is NOT NULL and it is always bound, unlike the
         * nullable String columns.
         */
        public final static Property DocType = new Property(5, int.class, "DocType", false, "DOC_TYPE");
        public final static Property DocLocalPath = new Property(6, String.class, "DocLocalPath", false, "DOC_LOCAL_PATH");
        public final static Property DocNetPath = new Property(7, String.class, "DocNetPath", false, "DOC_NET_PATH");

    }


    public DocTransTableDao(DaoConfig config) {
        super(config);
    }

    public DocTransTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "DOC_TRANS_TABLE"
        // (...), so running it against an existing database does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOC_TRANS_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOC_NAME\" TEXT," + // 1: DocName
                "\"DOC_TIME\" TEXT," + // 2: DocTime
                "\"DOC_QUERY_ID\" TEXT," + // 3: DocQueryId
                "\"DOC_FORMAT\" TEXT," + // 4: DocFormat
                "\"DOC_TYPE\" INTEGER NOT NULL ," + // 5: DocType
                "\"DOC_LOCAL_PATH\" TEXT," + // 6: DocLocalPath
                "\"DOC_NET_PATH\" TEXT);"); // 7: DocNetPath
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "DOC_TRANS_TABLE". With false,
        // SQLite reports an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOC_TRANS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DocTransTable entity) {
        // Statements are reused across entities, and a null field skips its bind. Without
        // clearing, the previous entity's value at that index would be written instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so the INTEGER PRIMARY KEY receives a fresh rowid on
            // insert.
            stmt.bindLong(1, id);
        }

        String DocName = entity.getDocName();
        if (DocName != null) {
            stmt.bindString(2, DocName);
        }

        String DocTime = entity.getDocTime();
        if (DocTime != null) {
            stmt.bindString(3, DocTime);
        }

        String DocQueryId = entity.getDocQueryId();
        if (DocQueryId != null) {
            stmt.bindString(4, DocQueryId);
        }
        String DocFormat = entity.getDocFormat();
        if (DocFormat != null) {
            stmt.bindString(5, DocFormat);
        }

        stmt.bindLong(6, entity.getDocType());
        String DocLocalPath = entity.getDocLocalPath();
        if (DocLocalPath != null) {
            stmt.bindString(7, DocLocalPath);
        }

        String DocNetPath = entity.getDocNetPath();
        if (DocNetPath != null) {
            stmt.bindString(8, DocNetPath);
        }

    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. Both
     * overloads must change together when a column is added or moved.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DocTransTable entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String DocName = entity.getDocName();
        if (DocName != null) {
            stmt.bindString(2, DocName);
        }

        String DocTime = entity.getDocTime();
        if (DocTime != null) {
            stmt.bindString(3, DocTime);
        }

        String DocQueryId = entity.getDocQueryId();
        if (DocQueryId != null) {
            stmt.bindString(4, DocQueryId);
        }

        String DocFormat = entity.getDocFormat();
        if (DocFormat != null) {
            stmt.bindString(5, DocFormat);
        }

        stmt.bindLong(6, entity.getDocType());
        String DocLocalPath = entity.getDocLocalPath();
        if (DocLocalPath != null) {
            stmt.bindString(7, DocLocalPath);
        }

        String DocNetPath = entity.getDocNetPath();
        if (DocNetPath != null) {
            stmt.bindString(8, DocNetPath);
        }

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block. The offset lets the block start
        // later in the row, as in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DocTransTable readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order. Each nullable column is checked with
        // isNull first because getLong on NULL yields 0, which would turn a missing id into 0.
        DocTransTable entity = new DocTransTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // DocName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DocTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // DocQueryId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // DocFormat
                cursor.getInt(offset + 5), // DocType
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // DocLocalPath
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // DocNetPath
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DocTransTable entity, int offset) {
        // Refills an existing entity from the same column layout as the readEntity that builds a
        // new one. Both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDocTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));

        entity.setDocQueryId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDocFormat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));

        entity.setDocType(cursor.getInt(offset + 5));
        entity.setDocLocalPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDocNetPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));

    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(DocTransTable entity, long rowId) {
        // Writing the insert's rowId back lets a later update or delete by key find the row that
        // was just inserted.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DocTransTable entity) {
        // A null entity yields a null key instead of an exception. hasKey below expects a non-null
        // entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(DocTransTable entity) {
        // False for an entity that has not yet been inserted and still has a null id.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() to rewrite existing rows in place.
        return true;
    }

}
