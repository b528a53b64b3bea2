/*
 * Wraps an Android TextToSpeech engine tied to one activity. The engine starts in the constructor
 * and, once onInit reports success, is switched to Japanese, with a short toast if that language's
 * data is missing or unsupported; setText then speaks strings and onStop stops and releases the
 * engine.
 */
package com.meltavio.translator.system_text2speech;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

public class Text2Speech {


    private TextToSpeech textToSpeech;
    private Activity mActivity;

    public Text2Speech(Activity context) {
        mActivity = context;
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(Locale.JAPAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(mActivity, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void setText(String s) {
        if (!(textToSpeech == null)) {
            if (!textToSpeech.isSpeaking()) {
                textToSpeech.setPitch(1.0f);
                textToSpeech.setSpeechRate(1.0f);
            }
        }
        // QUEUE_FLUSH drops anything still queued or playing, so only the latest text is heard.
        textToSpeech.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }



    protected void onStop() {
        textToSpeech.stop();
        textToSpeech.shutdown();
    }
}
