package com.renvolio.classcourse.teacher.bean;

import com.b.a.a.a.b.a_2;

/**
 * List header row for a group; item type 1 distinguishes it from resource rows, which use 2.
 */
public class ResHeaderInfo implements a_2 {
    private GroupInfo groupInfo;
    public ResHeaderInfo(final GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public String getGroupName() {
        // Throws if the group passed in was null.
        return groupInfo.getName();
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
