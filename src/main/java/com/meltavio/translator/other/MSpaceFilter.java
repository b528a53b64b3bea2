/*
 * Attaches an InputFilter to an EditText that strips blank characters from each inserted or
 * replaced span before it reaches the field, optionally adding a length limit.
 */
package com.meltavio.translator.other;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * 禁止 EditText 输入空格。
 * Each call replaces every filter the field had, so the length limit of an earlier call with
 * maxLength is dropped by a later call without it.
 */
public class MSpaceFilter {

    /** Drops every space character (the blank bar and full-width blanks alike) from typed or pasted text. */
    private final InputFilter mSpaceFilter = (source, start, end, dest, dstart, dend) -> {
        // The first pass only looks for a blank. Text without one returns null, which tells the
        // framework to keep the source as is, spans included.
        boolean hasSpace = false;
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i)) || Character.isSpaceChar(source.charAt(i))) {
                hasSpace = true;
                break;
            }
        }
        if (!hasSpace) {
            return null;//不修改
        }
        // Example: pasting "a b\tc" yields "abc". The returned plain String drops any styling
        // spans of the source.
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!(Character.isWhitespace(c) || Character.isSpaceChar(c))) {
                sb.append(c);
            }
        }
        return sb.toString();
    };

    /**
     * 禁止输入空格
     */
    public void setEditTextInhibitInputSpace(EditText editText) {
        editText.setFilters(new InputFilter[]{mSpaceFilter});
    }

    /**
     * 禁止输入空格，并限制最大长度
     */
    public void setEditTextInhibitInputSpace(EditText editText, int maxLength) {
        // TextView applies filters in array order, so LengthFilter counts the text after blanks
        // are removed.
        editText.setFilters(new InputFilter[]{mSpaceFilter, new InputFilter.LengthFilter(maxLength)});
    }
}
