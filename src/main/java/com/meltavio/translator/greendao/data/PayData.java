/*
 * Thin wrapper over the payment record table: it counts, loads, inserts and deletes rows, with
 * filters on the IsOK flag and on the order id. Every call opens a fresh session, so reads come
 * from the database and not from cached entities.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.PayDataTableDao;
import com.meltavio.translator.greendao.table.PayDataTable;

import java.util.List;

/**********
 * 支付 本地体现
 */
public class PayData {



    /*****
     * 全部条数
     * @return 有几条
     */
    public static long getNumber(){
        return GreenDaoManager.getInstance().getNewSession().getPayDataTableDao().count();
    }

    /*****
     *获取全部
     */
    public static List<PayDataTable> get(){
        return GreenDaoManager.getInstance().getNewSession().getPayDataTableDao().loadAll();
    }
    public static List<PayDataTable> get(boolean isok){
        // Returns only the rows whose IsOK flag equals the argument.
        return GreenDaoManager.getInstance().getNewSession().queryBuilder(PayDataTable.class).where(PayDataTableDao.Properties.IsOK.eq(isok)).list();
    }
    public static long getNumber(boolean isok){
        return GreenDaoManager.getInstance().getNewSession().queryBuilder(PayDataTable.class).where(PayDataTableDao.Properties.IsOK.eq(isok)).count();
    }
    /**
     * 插入单个
     */
    public static void set(PayDataTable cbTab){
        // Inserts with no duplicate check, so the same order can be stored more than once.
        GreenDaoManager.getInstance().getNewSession().getPayDataTableDao().insertInTx(cbTab);
    }

    public static void deleteAll() {
        GreenDaoManager.getInstance().getNewSession().getPayDataTableDao().deleteAll();
    }

    public static void delete(PayDataTable cbTab){
        GreenDaoManager.getInstance().getNewSession().getPayDataTableDao().deleteInTx(cbTab);
    }
    public static void delete(String orderId){
        // A null or empty order id returns without touching the table.
        if(orderId==null ||orderId.length()==0){
            return;
        }
        List<PayDataTable> mBean = GreenDaoManager.getInstance().getNewSession().queryBuilder(PayDataTable.class).where(PayDataTableDao.Properties.OrderId.eq(orderId)).list();
        // Every row carrying that order id is removed in one transaction.
        if(mBean.size()>0){
            GreenDaoManager.getInstance().getNewSession().getPayDataTableDao().deleteInTx(mBean);
        }

    }
}
