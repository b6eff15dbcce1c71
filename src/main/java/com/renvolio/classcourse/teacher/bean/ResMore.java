package com.renvolio.classcourse.teacher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * The "more" row after a group's first resources, item type 10001. position is where the row sits
 * in the list and dataSize how many of the group's resources are shown above it.
 */
public class ResMore implements MultiItemEntity, Serializable {
    private GroupInfo groupInfo;
    private int position;
    private int dataSize;

    /**
     * dataSize stays 0 until setDataSize is called.
     */
    public ResMore(GroupInfo groupInfo, int position) {
        this.groupInfo = groupInfo;
        this.position = position;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public String getShowContent() {
        return "查看更多";
    }

    @Override
    public int getItemType() {
        // Must differ from the item types of the other rows in the same multi-type list.
        return 10001;
    }
}
