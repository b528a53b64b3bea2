// Stand-in for me.rosuh.filepicker.config.FilePickerConfig (AndroidFilePicker, not on Maven Central).
// Only the calls the app chains after FilePickerManager.from(activity): maxSelectable and forResult.
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import me.rosuh.filepicker.FilePickerActivity;

public class FilePickerConfig {
    private final Activity activity;
    private int maxSelectable = Integer.MAX_VALUE;

    FilePickerConfig(Activity activity) {
        this.activity = activity;
    }

    /** At most this many files come back. */
    public FilePickerConfig maxSelectable(int max) {
        this.maxSelectable = max;
        return this;
    }

    /** Starts the pick; the activity gets onActivityResult(requestCode, ...) when it is over. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        activity.startActivityForResult(intent, requestCode);
    }
}
