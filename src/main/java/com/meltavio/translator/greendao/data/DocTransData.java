/*
 * Static helpers that insert, find, list, update and delete DocTransTable rows. Each call gets its
 * DAO through GreenDaoManager.getInstance().getNewSession() and passes a single greenDAO call
 * through.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.greendao.DocTransTableDao;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.table.DocTransTable;

import java.util.List;

public class DocTransData {

    public static void insert(DocTransTable docTransTable) {
        DocTransTableDao docTransTableDao = GreenDaoManager.getInstance().getNewSession().getDocTransTableDao();

        // After this call the DAO has set the entity's id to the new rowid.
        docTransTableDao.insert(docTransTable);

    }

    public static DocTransTable queryOne(String docId) {
        DocTransTableDao docTransTableDao = GreenDaoManager.getInstance().getNewSession().getDocTransTableDao();
        // unique() returns null when no row has this DocQueryId and throws greenDAO's DaoException
        // when more than one does.
        return docTransTableDao.queryBuilder().where(DocTransTableDao.Properties.DocQueryId.eq(docId)).unique();
    }


    /**
     * 取出所有的识别表
     */
    public static List<DocTransTable> queryAll() {
        DocTransTableDao docTransTableDao = GreenDaoManager.getInstance().getNewSession().getDocTransTableDao();
        return docTransTableDao.loadAll();
    }

    public static void update(DocTransTable docTransTable) {

        DocTransTableDao docTransTableDao = GreenDaoManager.getInstance().getNewSession().getDocTransTableDao();
        // Matches the row by id, so the entity needs a non-null id, such as one returned by a
        // query or already inserted.
        docTransTableDao.update(docTransTable);
    }

    public static void DeletaOne(DocTransTable docTransTable) {
        DocTransTableDao docTransTableDao = GreenDaoManager.getInstance().getNewSession().getDocTransTableDao();
        // Deletes by the entity's id, not by comparing its other fields.
        docTransTableDao.delete(docTransTable);

    }

    public static void DeletaAll() {
        DocTransTableDao docTransTableDao = GreenDaoManager.getInstance().getNewSession().getDocTransTableDao();
        // Removes every row of DOC_TRANS_TABLE in one call.
        docTransTableDao.deleteAll();

    }

}
