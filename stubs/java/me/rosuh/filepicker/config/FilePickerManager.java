// Stand-in for me.rosuh.filepicker.config.FilePickerManager (AndroidFilePicker, not on Maven
// Central). Written from the app's calls only: FilePickerManager.from(activity).maxSelectable(n)
// .forResult(requestCode) and FilePickerManager.obtainData(). There is no file-browsing screen:
// the files a pick returns are the ones set beforehand with setPickedFiles (by a run or a test).
// forResult starts me.rosuh.filepicker.FilePickerActivity, which answers at once: RESULT_OK when
// files were set, RESULT_CANCELED otherwise; the caller's onActivityResult then reads obtainData().
package me.rosuh.filepicker.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class FilePickerManager {
    private static final List<String> sPickedFiles = new ArrayList<>();

    private FilePickerManager() {
    }

    public static FilePickerConfig from(Activity activity) {
        return new FilePickerConfig(activity);
    }

    /** Paths of the files picked last (empty when none). */
    public static List<String> obtainData() {
        synchronized (sPickedFiles) {
            return new ArrayList<>(sPickedFiles);
        }
    }

    /** Stand-in only: the file paths the next pick returns (null or empty = the user picks nothing). */
    public static void setPickedFiles(List<String> paths) {
        synchronized (sPickedFiles) {
            sPickedFiles.clear();
            if (paths != null) {
                sPickedFiles.addAll(paths);
            }
        }
    }

    /** Used by FilePickerActivity: keeps at most maxSelectable of the set paths; tells if any remain. */
    public static boolean pick(int maxSelectable) {
        synchronized (sPickedFiles) {
            while (maxSelectable > 0 && sPickedFiles.size() > maxSelectable) {
                sPickedFiles.remove(sPickedFiles.size() - 1);
            }
            return !sPickedFiles.isEmpty();
        }
    }
}
