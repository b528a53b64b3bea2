/*
 * Keeps up to five recently used language names, stored oldest first, and returns them newest
 * first as LanguageBeans. Each save rebuilds the whole table: it copies the existing names except
 * the new one, appends the new one at the end, trims the oldest from the front, then clears the
 * table and refills it.
 */
package com.meltavio.translator.greendao.data;

import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.table.RecentCommonLanguagesTable;

import java.util.ArrayList;
import java.util.List;

/**********
 *  本地最近使用的语言
 */

public class RecentCommonLanguagesData {


    /**
     * The largest number of recent names kept.
     */
    private static final int SHOW_NUM = 5;


    /**
     *  进行存储
     */

    public static void set(RecentCommonLanguagesTable mBean){
        // The "all" entry is never recorded as a recent language.
        if("all".equals(mBean.getName())){return ;}

        List<RecentCommonLanguagesTable> mBeans = GreenDaoManager.getInstance().getNewSession().getRecentCommonLanguagesTableDao().loadAll();
        if(mBeans==null || mBeans.size()<=0){
            GreenDaoManager.getInstance().getNewSession().getRecentCommonLanguagesTableDao().insertInTx(mBean);
        }
        else{
            //新使用实体(key唯一，已经去重)
            List<RecentCommonLanguagesTable> recent = new ArrayList<>();
            for(RecentCommonLanguagesTable bean:mBeans){
                // The existing copy of the chosen name is skipped, so a reused language moves to
                // the end instead of appearing twice.
                if(!bean.getName().equals(mBean.getName())){
                    // New objects are built from the names only, so the insert after deleteAll
                    // assigns fresh keys.
                    recent.add(new RecentCommonLanguagesTable(bean.getName()));
                }
            }
            recent.add(new RecentCommonLanguagesTable(mBean.getName()));
            //只允许出现5个最近使用的语言
            while(recent.size()>SHOW_NUM){
                // Five stored names plus a new sixth gives six; index 0, the oldest, is removed,
                // which leaves five.
                recent.remove(0);
            }
            // 删除库文件
            GreenDaoManager.getInstance().getNewSession().getRecentCommonLanguagesTableDao().deleteAll();
            //新增库文件
            GreenDaoManager.getInstance().getNewSession().getRecentCommonLanguagesTableDao().insertInTx(recent);
        }
    }
    /**
     * 获取最近使用的语言，最新的在前
     */
    public static List<LanguageBean> get(){
        List<RecentCommonLanguagesTable> mBeans = GreenDaoManager.getInstance().getNewSession().getRecentCommonLanguagesTableDao().loadAll();
        if(mBeans!=null && mBeans.size()!=0){
            List<LanguageBean> mBean = new ArrayList<>();
            List<LanguageBean> l_mBean = GetLanguage.getLanguage(true);
            // Walking from the end puts the most recently stored name first; names not found in
            // GetLanguage's list are skipped.
            for(int i = mBeans.size()-1; i>=0; i--){
                for(int j = 0; j< l_mBean.size(); j++){
                    if(mBeans.get(i).getName().equals(l_mBean.get(j).getLanguages())){
                        mBean.add(l_mBean.get(j));
                        break;
                    }
                }
            }
            return mBean;
        }else{
            // An empty table yields an empty list, never null.
            return new ArrayList<>();
        }

    }
}
