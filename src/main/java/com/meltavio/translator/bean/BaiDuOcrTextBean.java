/*
 * Holds the recognised lines of an OCR reply and joins them into a single string.
 */
package com.meltavio.translator.bean;

import java.util.List;

/**
 * Reply of the Baidu general OCR request: one entry of words_result per recognised line.
 */
public class BaiDuOcrTextBean {
    /**
     * Can be null when the reply has no words_result; getWords_result_str handles that case.
     */
    private List<WordsResultBean> words_result;

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public void setWords_result(List<WordsResultBean> words_result) {
        this.words_result = words_result;
    }

    /**
     * The recognised lines joined with "\n". No lines (or a reply without words_result) give "".
     */
    public String getWords_result_str() {
        StringBuilder sb = new StringBuilder();
        if (words_result != null) {
            for (int i = 0; i < words_result.size(); i++) {
                // Null entries and entries without words are skipped and add no separator.
                if (words_result.get(i) == null || words_result.get(i).getWords() == null) {
                    continue;
                }
                // A newline goes only between lines that are appended, never at the start or end.
                // For example, the entries "Hi", null and "there" give "Hi\nthere".
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(words_result.get(i).getWords());
            }
        }
        return sb.toString();
    }

    public static class WordsResultBean {
        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
