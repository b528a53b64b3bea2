/*
 * Stores the two current languages as name rows and replaces them as a whole on each save. Reads
 * fall back to GetLanguage's defaults when fewer than two rows exist, and write those defaults
 * back. Each stored name is then mapped to the matching LanguageBean from the full language list.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.table.FromToLanguagesTable;

import java.util.ArrayList;
import java.util.List;

/*********
 *  语言互换
 */
public class FromToData {

    /****
     * 初始化数据库
     */
    public static void init(){
        List<FromToLanguagesTable> mBean = GreenDaoManager.getInstance().getNewSession().getFromToLanguagesTableDao().loadAll();
        // Fewer than two rows is treated as missing, and the defaults are stored.
        if(mBean==null|| mBean.size()<2){
            //没有或者不对数据
            set(GetLanguage.getDefaultLanguage());
        }
    }
    /******
     * 存储数据
     *  ps:必须两个
     * @param data1 ，第一个语言
     * @param data2 ，第二个语言
     */
    public static void set(String data1,String data2){
        List<FromToLanguagesTable> mBean = new ArrayList<>();
        mBean.add(new FromToLanguagesTable(data1));
        mBean.add(new FromToLanguagesTable(data2));
        set(mBean);
    }
    /**
     * Clears all rows and inserts the list in one transaction, in the order given.
     */
    public static void set(List<FromToLanguagesTable> mBean){
        GreenDaoManager.getInstance().getNewSession().getFromToLanguagesTableDao().deleteAll();
        GreenDaoManager.getInstance().getNewSession().getFromToLanguagesTableDao().insertInTx(mBean);
    }

    /*****
     * 获取数据库里的全拼
     * @return  语言
     */

    public static List<LanguageBean> get(){
        List<FromToLanguagesTable> lanBean = GreenDaoManager.getInstance().getNewSession().getFromToLanguagesTableDao().loadAll();
        if(lanBean==null|| lanBean.size()<2){
            //没有或者不对数据
            lanBean = GetLanguage.getDefaultLanguage();
            set(lanBean);
        }

        //------表里只有全拼，需要根据全拼得到完整的LanguageBean
        List<LanguageBean> mBean = new ArrayList<>();
        List<LanguageBean> all = GetLanguage.getLanguage(true);
        // For each stored name, the first bean whose getLanguages() equals it is taken; a name
        // with no match is dropped, so the result can hold fewer than two entries.
        for(int i = 0; i< lanBean.size(); i++){
            for(int j = 0; j< all.size(); j++){
                if(lanBean.get(i).getName().equals(all.get(j).getLanguages())){
                    mBean.add(all.get(j));
                    break;
                }
            }
        }

        return mBean;
    }
}
