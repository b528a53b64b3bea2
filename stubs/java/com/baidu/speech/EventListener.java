// Stand-in for the Baidu speech SDK (com.baidu.speech) EventListener: told of every recogniser event, on the
// main thread, by name with its JSON params.
package com.baidu.speech;

public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
