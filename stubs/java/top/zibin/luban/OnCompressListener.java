// Stand-in for Luban (top.zibin:Luban) OnCompressListener: told on the main thread how a compression went.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    /** file is the compressed copy, or the original when it is under the ignoreBy size. */
    void onSuccess(File file);

    void onError(Throwable e);
}
