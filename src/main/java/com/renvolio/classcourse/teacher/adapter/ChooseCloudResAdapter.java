/*
 * Binds cloud resource entries to selectable rows. Each row shows the size text, the name, a
 * checkbox icon from the item's checked flag and a type thumbnail loaded through ImageLoader, with
 * a default file icon as the fallback resource.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.CloudResInfo;

import java.util.List;

/**
 * ChooseCloudResAdapter
 */
public class ChooseCloudResAdapter extends BaseQuickAdapter<CloudResInfo, BaseViewHolder> {

    private ImageLoader imageLoader;

    public ChooseCloudResAdapter(Context context, List<CloudResInfo> data) {
        super(R.layout.adp_choose_res_content, data);
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudResInfo item) {
        helper.setText(R.id.txtSize, item.getFriendlysize());
        helper.setText(R.id.txtName, item.getName());
        helper.setImageResource(R.id.imgChecked, item.isChecked() ? R.mipmap.ic_checkbox_c : R.mipmap.ic_checkbox_n);
        // Registers the checkbox as a child click target, so taps on it reach the adapter's child
        // click listener as well as the row.
        helper.addOnClickListener(R.id.imgChecked);
        // The image is loaded into the type view from item.getPic(), with ic_default_file_list
        // given as the default icon.
        imageLoader.loadImage(helper.getView(R.id.imgType), item.getPic(), R.mipmap.ic_default_file_list);
    }
}
