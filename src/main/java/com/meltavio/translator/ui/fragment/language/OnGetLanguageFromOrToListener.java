/*
 * Callback for a picked language: from for the source side, to for the target.
 */
package com.meltavio.translator.ui.fragment.language;

import com.meltavio.translator.bean.LanguageBean;

public interface OnGetLanguageFromOrToListener {

    void from(LanguageBean bean);

    void to(LanguageBean bean);
}
