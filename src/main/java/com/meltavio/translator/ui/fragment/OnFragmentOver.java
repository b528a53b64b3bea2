/*
 * Callback interface through which a fragment reports it has finished loading.
 */
package com.meltavio.translator.ui.fragment;

public interface OnFragmentOver {
    /**
     * 表示当前fragment加载完成
     */
    void onOver();
}
