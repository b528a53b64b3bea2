/*
 * Shared int constants for the recognizer's state; only these three values are defined.
 */
package com.meltavio.translator.baidu_stt;

/**
 * 识别状态：2 空闲，5 录音识别中，10 手动停止后等待结果。
 */
public interface IStatus {
    int STATUS_NONE = 2;
    int STATUS_RECOGNITION = 5;
    int STATUS_STOPPED = 10;
}
