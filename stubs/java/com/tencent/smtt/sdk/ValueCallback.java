// Stand-in for com.tencent.smtt.sdk.ValueCallback (Tencent TBS / X5 SDK): the result callback of
// QbSdk.openFileReader.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
