package com.cn.belnotix.baselib.view.popup;

import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;

/**
 * List popups report the chosen entry through this listener.
 */
public class ListPopup {

    public interface OnItemClickListener {
        /**
         * position is the index in the list given to the popup, and item is the entry at that
         * index.
         */
        void onItemClick(int position, ActionMenuItem item);
    }
}
