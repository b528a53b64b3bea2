/*
 * Holds one greenDAO session over a database. For each of nine entity tables, it clones the shared
 * DAO config and gives the clone its own identity scope of the requested type. It then builds the
 * DAO with that clone and registers the DAO under its entity class, so generic session calls such
 * as queryBuilder(Entity.class) can find it. Because the configs are cloned, each session has its
 * own entity caches, and clear() empties only this session's caches.
 */
package com.meltavio.translator.greendao;

import com.meltavio.translator.greendao.table.BaiduImageTable;
import com.meltavio.translator.greendao.table.CollectTable;
import com.meltavio.translator.greendao.table.DocTransTable;
import com.meltavio.translator.greendao.table.FromToLanguagesTable;
import com.meltavio.translator.greendao.table.PayDataTable;
import com.meltavio.translator.greendao.table.RecentCommonLanguagesTable;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.greendao.table.VoicesDataTable;
import com.meltavio.translator.greendao.table.VoicesTable;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs, so the cached entities of this session are kept apart
     * from other sessions and from the master map.
     */
    private final DaoConfig fromToLanguagesTableDaoConfig;
    private final DaoConfig voicesTableDaoConfig;
    private final DaoConfig baiduImageTableDaoConfig;
    private final DaoConfig recordTableDaoConfig;
    private final DaoConfig collectTableDaoConfig;
    private final DaoConfig payDataTableDaoConfig;
    private final DaoConfig voicesDataTableDaoConfig;
    private final DaoConfig recentCommonLanguagesTableDaoConfig;
    private final DaoConfig docTransTableDaoConfig;

    /**
     * DAOs bound to this session; each getter returns the same instance for the whole life of the
     * session.
     */
    private final FromToLanguagesTableDao fromToLanguagesTableDao;
    private final VoicesTableDao voicesTableDao;
    private final BaiduImageTableDao baiduImageTableDao;
    private final RecordTableDao recordTableDao;
    private final CollectTableDao collectTableDao;
    private final PayDataTableDao payDataTableDao;
    private final VoicesDataTableDao voicesDataTableDao;
    private final RecentCommonLanguagesTableDao recentCommonLanguagesTableDao;
    private final DocTransTableDao docTransTableDao;

    /**
     * The map must hold an entry for each of the nine DAO classes; a missing one makes get return
     * null, and the clone call then throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before the identity scope is attached, so the scope belongs to this
        // session's copy and not to the shared entry in the map.
        fromToLanguagesTableDaoConfig = daoConfigMap.get(FromToLanguagesTableDao.class).clone();
        // The scope type decides whether loaded entities are cached per session or not cached at
        // all.
        fromToLanguagesTableDaoConfig.initIdentityScope(type);

        voicesTableDaoConfig = daoConfigMap.get(VoicesTableDao.class).clone();
        voicesTableDaoConfig.initIdentityScope(type);

        baiduImageTableDaoConfig = daoConfigMap.get(BaiduImageTableDao.class).clone();
        baiduImageTableDaoConfig.initIdentityScope(type);

        recordTableDaoConfig = daoConfigMap.get(RecordTableDao.class).clone();
        recordTableDaoConfig.initIdentityScope(type);

        collectTableDaoConfig = daoConfigMap.get(CollectTableDao.class).clone();
        collectTableDaoConfig.initIdentityScope(type);

        payDataTableDaoConfig = daoConfigMap.get(PayDataTableDao.class).clone();
        payDataTableDaoConfig.initIdentityScope(type);

        voicesDataTableDaoConfig = daoConfigMap.get(VoicesDataTableDao.class).clone();
        voicesDataTableDaoConfig.initIdentityScope(type);

        recentCommonLanguagesTableDaoConfig = daoConfigMap.get(RecentCommonLanguagesTableDao.class).clone();
        recentCommonLanguagesTableDaoConfig.initIdentityScope(type);

        docTransTableDaoConfig = daoConfigMap.get(DocTransTableDao.class).clone();
        docTransTableDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are ready; each receives this session, so
        // calls made through the DAO go through this session.
        fromToLanguagesTableDao = new FromToLanguagesTableDao(fromToLanguagesTableDaoConfig, this);
        voicesTableDao = new VoicesTableDao(voicesTableDaoConfig, this);
        baiduImageTableDao = new BaiduImageTableDao(baiduImageTableDaoConfig, this);
        recordTableDao = new RecordTableDao(recordTableDaoConfig, this);
        collectTableDao = new CollectTableDao(collectTableDaoConfig, this);
        payDataTableDao = new PayDataTableDao(payDataTableDaoConfig, this);
        voicesDataTableDao = new VoicesDataTableDao(voicesDataTableDaoConfig, this);
        recentCommonLanguagesTableDao = new RecentCommonLanguagesTableDao(recentCommonLanguagesTableDaoConfig, this);
        docTransTableDao = new DocTransTableDao(docTransTableDaoConfig, this);

        // Registration maps each entity class to its DAO; AbstractDaoSession's generic insert,
        // load and queryBuilder look the DAO up here, so an entity class left out would not be
        // found.
        registerDao(FromToLanguagesTable.class, fromToLanguagesTableDao);
        registerDao(VoicesTable.class, voicesTableDao);
        registerDao(BaiduImageTable.class, baiduImageTableDao);
        registerDao(RecordTable.class, recordTableDao);
        registerDao(CollectTable.class, collectTableDao);
        registerDao(PayDataTable.class, payDataTableDao);
        registerDao(VoicesDataTable.class, voicesDataTableDao);
        registerDao(RecentCommonLanguagesTable.class, recentCommonLanguagesTableDao);
        registerDao(DocTransTable.class, docTransTableDao);
    }
    
    /**
     * Dropping the cached entities makes later loads read rows from the database again; entity
     * objects already handed out stay valid but are no longer the cached instances.
     */
    public void clear() {
        fromToLanguagesTableDaoConfig.clearIdentityScope();
        voicesTableDaoConfig.clearIdentityScope();
        baiduImageTableDaoConfig.clearIdentityScope();
        recordTableDaoConfig.clearIdentityScope();
        collectTableDaoConfig.clearIdentityScope();
        payDataTableDaoConfig.clearIdentityScope();
        voicesDataTableDaoConfig.clearIdentityScope();
        recentCommonLanguagesTableDaoConfig.clearIdentityScope();
        docTransTableDaoConfig.clearIdentityScope();
    }

    public FromToLanguagesTableDao getFromToLanguagesTableDao() {
        return fromToLanguagesTableDao;
    }

    public VoicesTableDao getVoicesTableDao() {
        return voicesTableDao;
    }

    public BaiduImageTableDao getBaiduImageTableDao() {
        return baiduImageTableDao;
    }

    public RecordTableDao getRecordTableDao() {
        return recordTableDao;
    }

    public CollectTableDao getCollectTableDao() {
        return collectTableDao;
    }

    public PayDataTableDao getPayDataTableDao() {
        return payDataTableDao;
    }

    public VoicesDataTableDao getVoicesDataTableDao() {
        return voicesDataTableDao;
    }

    public RecentCommonLanguagesTableDao getRecentCommonLanguagesTableDao() {
        return recentCommonLanguagesTableDao;
    }

    public DocTransTableDao getDocTransTableDao() {
        return docTransTableDao;
    }

}
