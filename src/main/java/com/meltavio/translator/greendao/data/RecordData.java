/*
 * Stores translation history rows through static helpers, each of which opens a new session from
 * GreenDaoManager. set first removes any row with the same languages and texts, then evicts one
 * row if the cap is reached, and only then inserts, so a repeated pair keeps a single copy. The
 * paged readers sort by id descending, and the two isExist overloads look up a stored pair either
 * by all four fields or by languages and source text.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.bean.BaiDuSttBean;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.RecordTableDao;
import com.meltavio.translator.greendao.table.RecordTable;

import java.util.List;

public class RecordData {
    /**
     * Row cap checked by set: at 2000 or more rows, one row is deleted before each insert, so a
     * table at the cap stays at 2000.
     */
    private static final Long DB_RECORD_NUMBER_MAX=2000L;

    public static long getNumber(){
        return GreenDaoManager.getInstance().getNewSession().getRecordTableDao().count();
    }
    public static List<RecordTable> get(){
      return GreenDaoManager.getInstance().getNewSession().getRecordTableDao().loadAll();
    }
    /**
     * start_page is 1-based and end_page serves as the page size: start_page 3 with end_page 20
     * gives offset 40 and limit 20, the 41st to 60th rows by descending id.
     */
    public static List<RecordTable> get(int start_page, int end_page){
        return GreenDaoManager.getInstance().getNewSession().queryBuilder(RecordTable.class).orderDesc(RecordTableDao.Properties.Id).offset((start_page-1)*end_page).limit(end_page).list();
    }
    /**
     * Same paging, but only rows whose from_text or to_text contains mes; mes goes into the LIKE
     * pattern as is, so % or _ inside it act as wildcards.
     */
    public static List<RecordTable> get(int start_page, int end_page,String mes){ 
        return GreenDaoManager.getInstance().getNewSession().queryBuilder(RecordTable.class).orderDesc(RecordTableDao.Properties.Id).whereOr(RecordTableDao.Properties.From_text.like("%"+mes+"%") , RecordTableDao.Properties.To_text.like("%"+mes+"%")).offset((start_page-1)*end_page).limit(end_page).list();
    }
    public static void set(RecordTable cbTab){
        // Removing the equal pair before counting keeps a repeated translation from taking two
        // rows, and it lets the cap check see the count without that pair.
        delete(cbTab);
         Long count=GreenDaoManager.getInstance().getNewSession().queryBuilder(RecordTable.class).count();
         if (DB_RECORD_NUMBER_MAX<=count){
             // The eviction query has no order, so the database decides which row goes; limit(1)
             // keeps unique() from failing on many rows.
             GreenDaoManager.getInstance().getNewSession().getRecordTableDao().delete(GreenDaoManager.getInstance().getNewSession().queryBuilder(RecordTable.class).offset(0).limit(1).unique());
         }
           GreenDaoManager.getInstance().getNewSession().getRecordTableDao().insertInTx(cbTab);
    }
      public static void deleteAll(){
         GreenDaoManager.getInstance().getNewSession().getRecordTableDao().deleteAll();
    }
    public static  void   delete(List<RecordTable> cbTab){
        // Null or empty lists return without touching the database.
        if (cbTab==null||cbTab.size()<=0){return;}
        GreenDaoManager.getInstance().getNewSession().getRecordTableDao().deleteInTx(cbTab);
    }
    public static void delete(RecordTable cbTab){
       // A row matches only when both languages and both texts are equal, and every such row is
       // removed.
       List<RecordTable> list=GreenDaoManager.getInstance().getNewSession().queryBuilder(RecordTable.class).where(RecordTableDao.Properties.From_language.eq(cbTab.getFrom_language())).where(RecordTableDao.Properties.To_language.eq(cbTab.getTo_language())).where(RecordTableDao.Properties.From_text.eq(cbTab.getFrom_text())).where(RecordTableDao.Properties.To_text.eq(cbTab.getTo_text())).list();
        if (list==null||list.size()<=0){return;}
        GreenDaoManager.getInstance().getNewSession().getRecordTableDao().deleteInTx(list);
    }
   
    public static boolean isExist( RecordTable cbTab){
      return   GreenDaoManager.getInstance().getNewSession().queryBuilder(RecordTable.class).where(RecordTableDao.Properties.From_language.eq(cbTab.getFrom_language())).where(RecordTableDao.Properties.To_language.eq(cbTab.getTo_language())).where(RecordTableDao.Properties.From_text.eq(cbTab.getFrom_text())).where(RecordTableDao.Properties.To_text.eq(cbTab.getTo_text())).count()>0;
    }
    /**
     * This matches on languages and source text only, not on to_text. It returns null when nothing
     * matches and the newest row when several match.
     */
    public static RecordTable isExist(BaiDuSttBean cbTab){
        // The bean's from_address and to_address are compared against the language columns.
        return GreenDaoManager.getInstance().getNewSession().queryBuilder(RecordTable.class).where(RecordTableDao.Properties.From_language.eq(cbTab.getFrom_address())).where(RecordTableDao.Properties.To_language.eq(cbTab.getTo_address())).where(RecordTableDao.Properties.From_text.eq(cbTab.getFrom_text())).orderDesc(RecordTableDao.Properties.Id).limit(1).unique();
    }
}
