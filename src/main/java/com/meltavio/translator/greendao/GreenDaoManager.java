/*
 * Opens one encrypted "user.db" database per process and exposes its DaoMaster and sessions to the
 * data helpers. The holder idiom creates the instance on the first getInstance call, and class
 * initialization ensures only one thread builds it. getNewSession replaces the stored session each
 * time it is called.
 */
package com.meltavio.translator.greendao;

import com.meltavio.translator.app.MyApplication;

import org.greenrobot.greendao.database.Database;

/*********
 *  GREENDAO 使用类
 */
public class GreenDaoManager  {
 
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    /**
     * 单例模式 使用内部类维护单例的实现，GreenDaoManager 的实例化
     */
    private GreenDaoManager() {
        init();
    }

    /**
     * This nested class is loaded only on the first getInstance call, which gives lazy creation
     * without explicit locking.
     */
    private static class SingleInstanceHolder {
        private static final GreenDaoManager INSTANCE = new GreenDaoManager();
    }

    public static GreenDaoManager getInstance() {
        return SingleInstanceHolder.INSTANCE;
    }


    /*  *
     * 初始化greenDao
     */
    private void init() {
        /******* 获得数据库*******/
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(MyApplication.getInstance().getApplicationContext(), "user.db", null);

        // 加密数据库
        Database db = devOpenHelper.getEncryptedWritableDb("DB_KEY_PLACEHOLDER");
        // The master wraps the open database and creates sessions over it; every session shares
        // this one connection.
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();

    }
 
    public DaoMaster getmDaoMaster() {
        return mDaoMaster;
    }
 
    public DaoSession getmDaoSession() {
        return mDaoSession;
    }
 
    /**
     * Each call creates a fresh session with empty caches and overwrites mDaoSession, so
     * getmDaoSession afterwards returns this newest session.
     */
    public DaoSession getNewSession() {
        mDaoSession = mDaoMaster.newSession();
        return mDaoSession;
    }
}
