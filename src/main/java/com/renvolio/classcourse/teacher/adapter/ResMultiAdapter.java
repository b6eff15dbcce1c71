/*
 * Multi-type list mixing group headers (type 1), resource rows (type 2) and a "more" row (type
 * 10001), each with its own layout registered in initAdapter. convert switches on the holder's
 * view type, then checks the item's class before binding. An item whose class does not match its
 * type is left unbound. Each of the three private binders fills the views of one layout.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cn.belnotix.baselib.adapter.BaseAnimationAdapter;
import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ResHeaderInfo;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.bean.ResMore;

import java.util.List;

/**
 * ResMultiAdapter
 */
public class ResMultiAdapter extends BaseAnimationAdapter<MultiItemEntity> {

    private ImageLoader imageLoader;

    public ResMultiAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    protected void initAdapter() {
        // These numbers must match the types the items report, or no layout is found for a row.
        addItemType(1, R.layout.adp_choose_res_title);
        addItemType(2, R.layout.adp_choose_res_content);
        addItemType(10001, R.layout.adp_res_more);

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Each case first checks the item's class, so a type number alone is not enough to bind a
        // row.
        switch (helper.getItemViewType()) {
            case 1:
                if (item instanceof ResHeaderInfo) {
                    convertHeader(helper, (ResHeaderInfo) item);
                }
                break;
            case 2:
                if (item instanceof ResInfo) {
                    convertRes(helper, (ResInfo) item);
                }
            case 10001:
                if (item instanceof ResMore) {
                    convertMore(helper, (ResMore) item);
                }
                break;
        }

    }

    private void convertMore(BaseViewHolder helper, ResMore item) {
        helper.setText(R.id.txtShowContent, item.getShowContent());
    }

    private void convertHeader(BaseViewHolder helper, ResHeaderInfo item) {
        helper.setText(R.id.txtGroupName, item.getGroupName());

    }

    private void convertRes(BaseViewHolder helper, ResInfo item) {
        helper.setText(R.id.txtSize, item.getSize());
        helper.setText(R.id.txtName, item.getName());
        helper.setVisible(R.id.imgChecked, item.isChecked());
        // Loads without a default icon, unlike the single-type resource adapters.
        imageLoader.loadImage(helper.getView(R.id.imgType), item.getPic());

    }

}
