/*
 * One page of results of type T plus the page count and total count. Its private fields have no
 * setter or constructor, so values arrive only by reflection or deserialization.
 */
package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class PageInfo<T> implements Serializable {
    private List<T> rows;
    private int pages;
    private int total;

    public List<T> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "rows=" + rows +
                ", pages=" + pages +
                ", total=" + total +
                '}';
    }
}
