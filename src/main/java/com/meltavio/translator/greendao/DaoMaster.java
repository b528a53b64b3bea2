/*
 * Ties the translator's nine greenDAO DAOs to one schema version. Static helpers create or drop
 * every table. The constructor registers each DAO class so that sessions can build them. The
 * nested helpers run table creation on a new database, and DevOpenHelper drops and recreates
 * everything on a version change. A caller opens a database through an OpenHelper subclass, wraps
 * it in a DaoMaster, and then asks it for DaoSession objects that share its registered DAO
 * configs.
 */
package com.meltavio.translator.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper. Raising it makes the helper call onUpgrade on
     * databases stored at a lower version, which for DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO issues its own CREATE TABLE. With ifNotExists false, any table that already
        // exists makes execSQL throw.
        FromToLanguagesTableDao.createTable(db, ifNotExists);
        VoicesTableDao.createTable(db, ifNotExists);
        BaiduImageTableDao.createTable(db, ifNotExists);
        RecordTableDao.createTable(db, ifNotExists);
        CollectTableDao.createTable(db, ifNotExists);
        PayDataTableDao.createTable(db, ifNotExists);
        VoicesDataTableDao.createTable(db, ifNotExists);
        RecentCommonLanguagesTableDao.createTable(db, ifNotExists);
        DocTransTableDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, absent tables are skipped instead of throwing, so a database with
        // only some of the tables can still be cleared.
        FromToLanguagesTableDao.dropTable(db, ifExists);
        VoicesTableDao.dropTable(db, ifExists);
        BaiduImageTableDao.dropTable(db, ifExists);
        RecordTableDao.dropTable(db, ifExists);
        CollectTableDao.dropTable(db, ifExists);
        PayDataTableDao.dropTable(db, ifExists);
        VoicesDataTableDao.dropTable(db, ifExists);
        RecentCommonLanguagesTableDao.dropTable(db, ifExists);
        DocTransTableDao.dropTable(db, ifExists);
    }

    /**
     * Registers every DAO class; DaoSession looks each one up in daoConfigMap.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // A DAO left out of this list has no entry in daoConfigMap, so sessions built from this
        // master cannot supply it.
        registerDaoClass(FromToLanguagesTableDao.class);
        registerDaoClass(VoicesTableDao.class);
        registerDaoClass(BaiduImageTableDao.class);
        registerDaoClass(RecordTableDao.class);
        registerDaoClass(CollectTableDao.class);
        registerDaoClass(PayDataTableDao.class);
        registerDaoClass(VoicesDataTableDao.class);
        registerDaoClass(RecentCommonLanguagesTableDao.class);
        registerDaoClass(DocTransTableDao.class);
    }

    /**
     * Uses session identity scope, so within one session loading the same row twice returns the
     * same cached entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Any IdentityScopeType may be given; None turns off the per-session entity cache.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. Both the
     * plain and the encrypted (getEncryptedWritableDb) database of DatabaseOpenHelper end here.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            // The name is the database file name handed to the Android helper together with
            // SCHEMA_VERSION.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a database with no schema version yet,
            // where none of these tables exist.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Order matters: tables are dropped first and then rebuilt through onCreate at the
            // current schema, so every stored row is lost and nothing is migrated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
