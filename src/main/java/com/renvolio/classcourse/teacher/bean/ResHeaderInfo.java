/*
 * Header row for a group in a multi-type list. Item type 1 separates it from ResInfo rows, which
 * report 2, and its text is the wrapped group's name.
 */
package com.renvolio.classcourse.teacher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResHeaderInfo implements MultiItemEntity {
    private GroupInfo groupInfo;
    public ResHeaderInfo(final GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public String getGroupName() {
        return groupInfo.getName();
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
