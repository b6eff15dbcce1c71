/*
 * Binds file entries to rows with a name, a hint line and a file picture. The hint depends on
 * whether the adapter is editable and whether the file has a path. Unlike most adapters here, both
 * constructors call the base constructor without the context.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.FileInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;

import java.util.List;

public class FileAdapter extends BaseEmptyAdapter<FileInfo> {

    /**
     * False unless the three-argument constructor sets it.
     */
    private boolean editable;
    private ImageLoader imageLoader;
    private Context context;

    public FileAdapter(Context context, List<FileInfo> files) {
        super(R.layout.adp_file, files);
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    public FileAdapter(Context context, List<FileInfo> files, boolean editable) {
        super(R.layout.adp_file, files);
        this.editable = editable;
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileInfo item) {
        helper.setText(R.id.txtName, item.getName());
        // Editable always wins; otherwise a null path gives the view-only hint, and any non-null
        // path, even an empty one, gives the view-or-edit hint.
        if (editable) {
            helper.setText(R.id.txtDesc, "点击可编辑文件");
        } else {
            if (item.getPath() == null) {
                helper.setText(R.id.txtDesc, "点击可查看文件");
            } else {
                helper.setText(R.id.txtDesc, "点击可查看或编辑文件");
            }
        }
        imageLoader.loadImage(helper.getView(R.id.imgFile), item.getPic(), R.mipmap.ic_default_file_detail);
        // Logs the name of each row as it is bound, through CommonUtil's debug logging.
        CommonUtil.logDebug("item.getName():" + item.getName());
    }
}
