/*
 * Keeps the voice catalogue: init seeds it from GetVoicesList only while the table is empty, get
 * filters by exact locale, and set replaces the whole table.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.data.GetVoicesList;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.VoicesTableDao;
import com.meltavio.translator.greendao.table.VoicesTable;

import java.util.List;

public class VoicesData {
    public static void init(){
        List<VoicesTable> list=GreenDaoManager.getInstance().getNewSession().getVoicesTableDao().loadAll();
        if (list==null|| list.size()<=0) {
            set(GetVoicesList.getVoices());
        }
    }
    public static List<VoicesTable>  get(String  locale){
       return  GreenDaoManager.getInstance().getNewSession().queryBuilder(VoicesTable.class).where(VoicesTableDao.Properties.Locale.eq(locale)).list();
    }
    public static void set(List<VoicesTable> voices){
        // The delete and the insert run as separate calls, so an insert that fails leaves the
        // table empty.
        GreenDaoManager.getInstance().getNewSession().getVoicesTableDao().deleteAll();
        GreenDaoManager.getInstance().getNewSession().getVoicesTableDao().insertInTx(voices);
    }
}
