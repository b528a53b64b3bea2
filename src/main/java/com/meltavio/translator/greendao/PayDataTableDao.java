/*
 * Maps PayDataTable entities to PAY_DATA_TABLE rows: an auto-assigned id, two nullable text
 * columns for the order id and type, and an IS_OK flag. The flag is the one column that is never
 * null. bindValues always writes it as 1 or 0, and the readers turn any non-zero value back into
 * true. The other columns follow the same rules as elsewhere: null fields are skipped on bind,
 * NULL columns become null on read, and ordinal n sits at cursor offset + n and bind index n + 1.
 * The id SQLite assigns on insert is copied back into the entity.
 */
package com.meltavio.translator.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavio.translator.greendao.table.PayDataTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAY_DATA_TABLE".
 */
public class PayDataTableDao extends AbstractDao<PayDataTable, Long> {

    public static final String TABLENAME = "PAY_DATA_TABLE";

    /**
     * Properties of entity PayDataTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrderId = new Property(1, String.class, "orderId", false, "ORDER_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        /**
         * The type is a primitive boolean, so the column is declared NOT NULL and the entity can
         * never hold a missing flag.
         */
        public final static Property IsOK = new Property(3, boolean.class, "isOK", false, "IS_OK");
    }


    public PayDataTableDao(DaoConfig config) {
        super(config);
    }

    public PayDataTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IS_OK has no default value, so every insert must bind index 4, as both bindValues
        // overloads do.
        db.execSQL("CREATE TABLE " + constraint + "\"PAY_DATA_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ORDER_ID\" TEXT," + // 1: orderId
                "\"TYPE\" TEXT," + // 2: type
                "\"IS_OK\" INTEGER NOT NULL );"); // 3: isOK
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAY_DATA_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PayDataTable entity) {
        // Reused statements keep their old bindings unless cleared, so a null orderId or type
        // would otherwise carry over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(2, orderId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        // Written unconditionally: true becomes 1 and false becomes 0, which satisfies the NOT
        // NULL column.
        stmt.bindLong(4, entity.getIsOK() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PayDataTable entity) {
        // Mirrors the DatabaseStatement overload index for index. Changing one without the other
        // makes the two statement types store different rows.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(2, orderId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        stmt.bindLong(4, entity.getIsOK() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset, so this entity's columns may sit after other columns
        // in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PayDataTable readEntity(Cursor cursor, int offset) {
        // The flag reads any non-zero value as true, so a stored 1 gives true and 0 gives false.
        // No NULL check is needed because the column is NOT NULL.
        PayDataTable entity = new PayDataTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
                cursor.getShort(offset + 3) != 0 // isOK
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PayDataTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Applies the same flag rule as the constructing readEntity, but to an existing object.
        entity.setIsOK(cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(PayDataTable entity, long rowId) {
        // Copies the SQLite row id into the entity so that a follow-up update finds the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PayDataTable entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PayDataTable entity) {
        // Needs a non-null entity, unlike getKey. A payment row not yet inserted has a null id and
        // reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO write into existing PayDataTable objects through their setters.
        return true;
    }

}
