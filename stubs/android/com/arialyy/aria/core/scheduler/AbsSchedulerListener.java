package com.arialyy.aria.core.scheduler;

/**
 * Stand-in for Aria's AbsSchedulerListener, written for this project: the base of the generated
 * {@code <Class>$$DownloadListenerProxy} classes, which get task events on the main thread and
 * pass them to the registered object given by setListener. Left out: the pre/start/stop/cancel
 * events.
 */
public abstract class AbsSchedulerListener<TASK, ENTITY> {
    public void onTaskRunning(TASK task) {
    }

    public void onTaskComplete(TASK task) {
    }

    public void onTaskFail(TASK task) {
    }

    public void setListener(Object obj) {
    }
}
