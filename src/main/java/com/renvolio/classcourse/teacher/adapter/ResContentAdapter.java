/*
 * Binds resource entries to rows with the friendly size, the name, a published or unpublished
 * status label, an optional time and a type thumbnail. The stored context is used to read the two
 * status strings.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.cn.belnotix.baselib.util.ImageLoader;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ResInfo;

import java.util.List;

/**
 * ResContentAdapter
 */
public class ResContentAdapter extends BaseEmptyAdapter<ResInfo> {

    private ImageLoader imageLoader;
    private Context context;

    public ResContentAdapter(Context context, List<ResInfo> res) {
        super(context, R.layout.adp_res_content, res);
        this.imageLoader = new ImageLoader(context);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ResInfo item) {
        helper.setText(R.id.txtSize, item.getFriendlysize());
        helper.setText(R.id.txtName, item.getName());
        // isPublish picks between txt_published and txt_un_publish.
        helper.setText(R.id.txtStatus, item.isPublish() ? context.getString(R.string.txt_published) : context.getString(R.string.txt_un_publish));
        helper.setText(R.id.txtTime,  item.getTimer());
        // The time text is always written, but its view is shown only when getTimer() is not
        // blank.
        helper.setVisible(R.id.txtTime, StringUtil.isNotBlank(item.getTimer()));
        // ic_default_file_list is given as the default icon for the thumbnail.
        imageLoader.loadImage(helper.getView(R.id.imgType), item.getPic(), R.mipmap.ic_default_file_list);
    }
}
