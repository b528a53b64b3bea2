/*
 * Stores VoicesDataTable rows under a cap of DB_SETVOICES_NUMBER_MAX and reads them back by locale
 * and name.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.VoicesDataTableDao;
import com.meltavio.translator.greendao.table.VoicesDataTable;

import java.util.List;

public class VoicesDataData {
    private static final Long DB_SETVOICES_NUMBER_MAX=20L;

    /**
     * m_Voices is compared with Locale and mText with Name, and both must match exactly.
     */
    public static List<VoicesDataTable> get(String mText,String m_Voices){
        return GreenDaoManager.getInstance().getNewSession().queryBuilder(VoicesDataTable.class).where(VoicesDataTableDao.Properties.Locale.eq(m_Voices)).where(VoicesDataTableDao.Properties.Name.eq(mText)).list();
    }
    public static void set(VoicesDataTable voiceList){
         Long count=GreenDaoManager.getInstance().getNewSession().queryBuilder(VoicesDataTable.class).count();
         // At 20 or more rows, one row from an unordered query is deleted before the insert, so a
         // table at the cap stays at 20.
         if (DB_SETVOICES_NUMBER_MAX<=count){
             GreenDaoManager.getInstance().getNewSession().getVoicesDataTableDao().delete(GreenDaoManager.getInstance().getNewSession().queryBuilder(VoicesDataTable.class).offset(0).limit(1).unique());
         }
         GreenDaoManager.getInstance().getNewSession().getVoicesDataTableDao().insert(voiceList);
    }
}
