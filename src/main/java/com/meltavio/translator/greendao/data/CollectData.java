/*
 * Manages saved translation pairs in the collect table, capped at 1000 rows. Saving first deletes
 * any row with the same language pair and texts, then removes rows when the cap would be passed,
 * and then inserts, so a saved pair replaces its earlier copy instead of appearing twice. Reads
 * return rows newest first by descending id, in pages, optionally filtered by a substring of
 * either text. Each step opens a new session from GreenDaoManager.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.greendao.CollectTableDao;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.table.CollectTable;
import com.meltavio.translator.greendao.table.RecordTable;

import java.util.ArrayList;
import java.util.List;

/**********
 * 收藏
 */

public class CollectData {
    /******
     * 本地收藏最大条数
     */
    private static final Long DB_COLLECT_NUMBER_MAX = 1000L;

    /*****
     * 全部纪录条数
     * @return 有几条
     */
    public static long getNumber(){
        // Counts every row, whatever its languages.
        return GreenDaoManager.getInstance().getNewSession().getCollectTableDao().count();
    }

    /*****
     *获取全部
     */
    public static List<CollectTable> get(){
        return GreenDaoManager.getInstance().getNewSession().getCollectTableDao().loadAll();
    }

    /**
     * The page number starts at 1: page 2 with size 20 gives offset 20, which returns rows 21 to
     * 40 in descending id order.
     */
    public static List<CollectTable> get( int page ,int size){
        return GreenDaoManager.getInstance().getNewSession()
                .queryBuilder(CollectTable.class)
               .orderDesc(CollectTableDao.Properties.Id)
                .offset((page - 1)*size)
                .limit(size)
                .list();
    }

    /**
     * The % on both sides matches mes anywhere in the source or target text; % or _ inside mes act
     * as wildcards, and a null mes searches for the text "null".
     */
    public static List<CollectTable> get(int page, int size, String mes) {
        return GreenDaoManager.getInstance().getNewSession()
                .queryBuilder(CollectTable.class)
               .orderDesc(CollectTableDao.Properties.Id)
               .whereOr(CollectTableDao.Properties.From_text.like("%" + mes + "%")
                        ,CollectTableDao.Properties.To_text.like("%" + mes + "%"))
                
                .offset((page - 1) * size)
                .limit(size)
                .list();
    }

    /**
     * 插入单个
     */
    public static void set(CollectTable cbTab){

        //判断是否保存，是先把之前删除
        delete(cbTab);

        //判断是否应该删除
        Long count = GreenDaoManager.getInstance().getNewSession().queryBuilder(CollectTable.class).count();
        // The count is taken after the duplicate delete, so a replaced pair is not counted; at
        // 1000 rows, one row is deleted first, namely the one the unordered query returns first.
        if(DB_COLLECT_NUMBER_MAX<=count){
            GreenDaoManager.getInstance().getNewSession().getCollectTableDao().delete(GreenDaoManager.getInstance().getNewSession().queryBuilder(CollectTable.class).offset(0).limit(1).unique());
        }

        //插入数据库
        GreenDaoManager.getInstance().getNewSession().getCollectTableDao().insertInTx(cbTab);
    }

    /****
     * 插入Record
     */
    public static void set(List<RecordTable> cbTab){
        // A null or empty list does nothing.
        if(cbTab==null || cbTab.size()==0){
            return;
        }
        //控制num
        if(cbTab.size()>DB_COLLECT_NUMBER_MAX){
            // This trims the caller's own list from the end: with 1003 entries the loop runs 3
            // times and keeps the first 1000.
            int size  = cbTab.size();
            for(int i = 1; i<=size-DB_COLLECT_NUMBER_MAX; i++){
                cbTab.remove(cbTab.size()-1);
            }
        }
        //把数据装到需要存入的地方
        List<CollectTable> new_cbTab = new ArrayList<>();
        CollectTable to_CollectTable;
        RecordTable from_RecordTable;
        //倒序放入
        for(int i = cbTab.size()-1; i>=0; i--){
            to_CollectTable = new CollectTable();
            from_RecordTable = cbTab.get(i);
            to_CollectTable.setTo_name(from_RecordTable.getTo_name());
            to_CollectTable.setFrom_name(from_RecordTable.getFrom_name());
            to_CollectTable.setTo_voice(from_RecordTable.getTo_voice());
            to_CollectTable.setTo_text(from_RecordTable.getTo_text());
            to_CollectTable.setTo_language(from_RecordTable.getTo_language());
            to_CollectTable.setTo_chinaname(from_RecordTable.getTo_chinaname());
            to_CollectTable.setFrom_voice(from_RecordTable.getFrom_voice());
            to_CollectTable.setFrom_text(from_RecordTable.getFrom_text());
            to_CollectTable.setFrom_language(from_RecordTable.getFrom_language());
            to_CollectTable.setFrom_chinaname(from_RecordTable.getFrom_chinaname());
            to_CollectTable.setTime();//自动
            //判断是否保存，是先把之前删除
            delete(to_CollectTable);
            //加入待插入列表
            new_cbTab.add(to_CollectTable);
        }
        //判断是否应该删除
        Long count = GreenDaoManager.getInstance().getNewSession().queryBuilder(CollectTable.class).count() +new_cbTab.size();
        // Existing rows plus pending ones: 990 stored and 20 new gives 1010, so cha is 10 and 10
        // rows are deleted before the insert.
        if(DB_COLLECT_NUMBER_MAX<count){
            int cha = (int) (count- DB_COLLECT_NUMBER_MAX);
            GreenDaoManager.getInstance().getNewSession().getCollectTableDao().deleteInTx(GreenDaoManager.getInstance().getNewSession().queryBuilder(CollectTable.class).offset(0).limit(cha).list());
        }
        // All new rows are inserted in one transaction.
        GreenDaoManager.getInstance().getNewSession().getCollectTableDao().insertInTx(new_cbTab);
    }

    public static void deleteAll() {
        GreenDaoManager.getInstance().getNewSession().getCollectTableDao().deleteAll();
    }

    public static void delete(List<CollectTable> cbTab){
        // Returns at once for a null or empty list.
        if(cbTab==null || cbTab.size()<=0){
            return;
        }
        GreenDaoManager.getInstance().getNewSession().getCollectTableDao().deleteInTx(cbTab);
    }

    public static void delete(CollectTable cbTab){
        // A match needs both languages and both texts to be equal, and every matching row is
        // deleted, not just the first.
        List<CollectTable> mBean = GreenDaoManager.getInstance().getNewSession().queryBuilder(CollectTable.class)
                .where(CollectTableDao.Properties.From_language.eq(cbTab.getFrom_language()))
                .where(CollectTableDao.Properties.To_language.eq(cbTab.getTo_language()))
                .where(CollectTableDao.Properties.From_text.eq(cbTab.getFrom_text()))
                .where(CollectTableDao.Properties.To_text.eq(cbTab.getTo_text()))
                .list();
        if(mBean!=null && mBean.size()>0){
            GreenDaoManager.getInstance().getNewSession().getCollectTableDao().deleteInTx(mBean);
        }
    }

    /***
     * 判断是否存在
     */
    public static boolean isExist(CollectTable cbTab){
        // Uses the same four-field match as delete(CollectTable), but counts the matches instead
        // of deleting them.
        return GreenDaoManager.getInstance().getNewSession().queryBuilder(CollectTable.class)
                .where(CollectTableDao.Properties.From_language.eq(cbTab.getFrom_language()))
                .where(CollectTableDao.Properties.To_language.eq(cbTab.getTo_language()))
                .where(CollectTableDao.Properties.From_text.eq(cbTab.getFrom_text()))
                .where(CollectTableDao.Properties.To_text.eq(cbTab.getTo_text()))
                .count()>0;
    }
}
