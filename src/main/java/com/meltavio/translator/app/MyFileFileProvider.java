/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.meltavio.translator.app;

import android.support.v4.content.FileProvider;

public class MyFileFileProvider extends FileProvider {
}
