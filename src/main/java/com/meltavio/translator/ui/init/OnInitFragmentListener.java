/*
 * Callback through which a welcome page fragment reports that it is done.
 */
package com.meltavio.translator.ui.init;

public interface OnInitFragmentListener {
    public void onEnd(int num);
}
