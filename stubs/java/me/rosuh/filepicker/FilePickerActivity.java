// Stand-in for AndroidFilePicker's picker screen me.rosuh.filepicker.FilePickerActivity (the library
// is not on Maven Central). It shows nothing: it returns the paths set with
// FilePickerManager.setPickedFiles at once (RESULT_OK), or RESULT_CANCELED when none were set.
// Needs a manifest entry, e.g. with android:theme="@android:style/Theme.NoDisplay".
package me.rosuh.filepicker;

import android.app.Activity;
import android.os.Bundle;

import me.rosuh.filepicker.config.FilePickerManager;

public class FilePickerActivity extends Activity {
    public static final String EXTRA_MAX_SELECTABLE = "max_selectable";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, Integer.MAX_VALUE);
        setResult(FilePickerManager.pick(max) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
