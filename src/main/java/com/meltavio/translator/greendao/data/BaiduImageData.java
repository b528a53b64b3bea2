/*
 * Keeps a single string in its table: set replaces all rows with one new row, and get returns the
 * first row's data, or "" when the table is empty.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.table.BaiduImageTable;

import java.util.List;

/*******
 * 百度图片数据的本地存储
 */
public class BaiduImageData {
    /****
     * 存放内容
     * @param data 只保留最新一份
     */
    public static void set(String data){
        // Deleting before inserting leaves at most the one new row after set returns.
        GreenDaoManager.getInstance().getNewSession().getBaiduImageTableDao().deleteAll();
        GreenDaoManager.getInstance().getNewSession().getBaiduImageTableDao().insert(new BaiduImageTable(data));
    }

    /****
     * 取内容
     * @return 本地数据
     */
    public static String get(){
        // A fresh session on each read means the result comes from the database and not from a
        // cached entity.
        List<BaiduImageTable> mBean = GreenDaoManager.getInstance().getNewSession().queryBuilder(BaiduImageTable.class).list();
        if(mBean!=null && mBean.size()>0){
            return mBean.get(0).getData();
        }
        return "";
    }
}
