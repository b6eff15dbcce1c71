/*
 * Relays Aria download scheduler callbacks to a ResDetailActivity: running tasks go to
 * showDownloadProgress and completed ones to onDownloadComplete. setListener must store the
 * activity before any callback arrives, since obj is null until then.
 */
package com.renvolio.classcourse.teacher.activity;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

public final class ResDetailActivity$$DownloadListenerProxy extends AbsSchedulerListener<DownloadTask, AbsNormalEntity> {
  private ResDetailActivity obj;

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.showDownloadProgress(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.onDownloadComplete(task);
  }

  @Override
  public void setListener(Object obj) {
    this.obj =
        (com.renvolio.classcourse.teacher.activity.ResDetailActivity) obj;
  }
}
