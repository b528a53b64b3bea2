/*
 * Forwards Aria download events to a MainActivity: start, running and complete each reach their
 * own handler, while cancel, fail and stop all go to onStopDownload. setListener must run with the
 * activity before any event arrives, because every handler uses obj.
 */
package com.meltavio.translator.ui;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

/**
 * Dont modify!!!
 */
public final class MainActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

  private MainActivity obj;

  @Override public void onTaskCancel(DownloadTask task) {
    obj.onStopDownload(task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override public void onTaskStart(DownloadTask task) {
    obj.onStateDownload(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.onStopDownload(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }

  @Override public void onTaskStop(DownloadTask task) {
    obj.onStopDownload(task);
  }

  @Override public void setListener(Object obj) {
    // Anything other than a MainActivity here throws ClassCastException.
    this.obj = (MainActivity) obj;
  }
}
