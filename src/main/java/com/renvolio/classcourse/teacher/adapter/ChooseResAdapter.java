/*
 * Binds resource entries to selection rows showing the size, the name and a thumbnail. The checked
 * mark is shown or hidden from the item's flag rather than swapped between two icons.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ResInfo;

import java.util.List;

public class ChooseResAdapter extends BaseQuickAdapter<ResInfo, BaseViewHolder> {

    private ImageLoader imageLoader;

    public ChooseResAdapter(Context context, List<ResInfo> data) {
        super(R.layout.adp_choose_res_content, data);
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResInfo item) {
        helper.setText(R.id.txtSize, item.getSize());
        helper.setText(R.id.txtName, item.getName());
        // No child click is registered on the mark, unlike ChooseCloudResAdapter, so taps reach
        // only the row-level listeners.
        helper.setVisible(R.id.imgChecked, item.isChecked());
        imageLoader.loadImage(helper.getView(R.id.imgType), item.getPic(), R.mipmap.ic_default_file_list);
    }
}
