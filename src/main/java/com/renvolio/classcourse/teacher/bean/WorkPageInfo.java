/*
 * One page of WorkInfo rows plus three counts, all exposed through getters only.
 */
package com.renvolio.classcourse.teacher.bean;

public class WorkPageInfo {

    private PageInfo<WorkInfo> list;

    private int unstartQty;

    private int startedQty;

    private int finishedQty;

    public PageInfo<WorkInfo> getList() {
        return list;
    }

    public int getUnstartQty() {
        return unstartQty;
    }

    public int getStartedQty() {
        return startedQty;
    }

    public int getFinishedQty() {
        return finishedQty;
    }
}
