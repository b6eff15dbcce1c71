/*
 * Holds one menu entry: a display label, an optional value and extra object, and a checked flag
 * that CtrlItemAdapter reads to show or hide its check mark. Only setChecked changes state after
 * construction.
 */
package com.cn.belnotix.baselib.view.adapter;

public class ActionMenuItem {
    private String text;
    private Object value;
    private Object extra;

    private boolean checked;

    public String getText() {
        return text;
    }

    public String getValue() {
        // Calls toString on the stored value, so an item built with the text-only constructor
        // throws NullPointerException here.
        return value.toString();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ActionMenuItem(String text) {
        this.text = text;
    }

    public ActionMenuItem(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    public ActionMenuItem(String text, Object value, Object extra) {
        this.text = text;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CtrlItem{" +
                "text='" + text + '\'' +
                ", value='" + value + '\'' +
                ", isChecked=" + checked +
                '}';
    }
}
