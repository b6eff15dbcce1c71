/*
 * Static helpers for the teacher app, extending the base library's FileUtil. They convert
 * attachments to a JSON payload, read a URL query parameter, copy to the clipboard, hide the
 * keyboard, set up empty views and RecyclerViews, and parse and format dates. The methods keep no
 * state, and each date method builds its own SimpleDateFormat per call, so no formatter is shared
 * between threads.
 */
package com.renvolio.classcourse.teacher.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.FileUtil;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.FileInfo;
import com.renvolio.classcourse.teacher.bean.TemplateFile;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonUtil extends FileUtil {
    /**
     * Maps each FileInfo to a TemplateFile holding only name and url, then serializes the list
     * with Gson. A null or empty input returns null rather than an empty JSON array.
     */
    public static String toTemplateFilesJson(List<FileInfo> fileInfoList) {
        String filesJson = null;
        List<TemplateFile> templateFileList = null;
        if (StringUtil.isNotEmpty(fileInfoList)) {
            templateFileList = new ArrayList<>();

            for (FileInfo fileInfo : fileInfoList) {
                templateFileList.add(new TemplateFile(fileInfo.getName(), fileInfo.getUrl()));
            }

        }
        if (StringUtil.isNotEmpty(templateFileList)) {
            filesJson = new Gson().toJson(templateFileList);
        }
        return filesJson;
    }

    /**
     * 复制到剪贴板
     *
     * @param context 上下文
     * @param text    要复制的文本
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 获取url中拼接的参数
     *
     * @param url
     * @return
     */
    public static String getQueryParam(String url, String param) {
        // Without a "?", indexOf gives -1 and the whole string is treated as the query. For
        // example, "a?x=1&y=2" with param "y" yields "2".
        int startIndex = url.indexOf("?");
        String query = url.substring(startIndex + 1);
        String value = null;
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Matches the pair whose name is param; the first match wins and null means none found.
            if (pair.startsWith(param + "=")) {
                value = pair.replace(param + "=", "");
                break;
            }
        }
        return value;
    }

    /**
     * 条目内容为空时的Empty View
     */
    public static View createEmptyView(Context context, int drawableId, int txtId) {
        // Inflated without a parent, so the caller decides where the view is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.item_empty, null);
        // An id of zero or less keeps the layout's own image or text.
        if (drawableId > 0) {
            ImageView imgEmpty = view.findViewById(R.id.imgEmpty);
            imgEmpty.setBackgroundResource(drawableId);
        }
        if (txtId > 0) {
            TextView txtEmpty = view.findViewById(R.id.txtEmpty);
            txtEmpty.setText(txtId);
        }

        return view;
    }
    /**
     * 初始化RecyclerView
     */
    public static void setupRecyclerView(Context context, RecyclerView recyclerView) {
        // Uses the base library's wrap-content linear layout manager and adds a divider drawn in
        // the transparent system color.
        recyclerView.setLayoutManager(new IRecyclerViewUtil.WrapContentLinearLayoutManager(context));
        recyclerView.addItemDecoration(new IRecyclerViewUtil.DividerItemDecoration(context.getResources()
                .getColor(android.R.color.transparent), 1, 1));
    }

    /**
     * 使用标准日期格式解析一个日期（yyyy-MM-dd HH:mm:ss）
     *
     * @param dateString 需要解析的时间字符串，如：2018-01-01 20:00:00
     */
    public static Date parseDateTime(String dateString) {
        //注意格式需要与上面一致
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays null when the text does not match the pattern; the exception is only printed.
        Date date = null;
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    public static String formatDateToMinute(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }


    /**
     * Seconds are a literal 00, so 20:35:47 prints as "... 20:35:00".
     */
    public static String formatDateToMinuteZeroSeconds(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        return formatter.format(date);
    }

    /**
     * Hour with the Chinese hour character, e.g. "2018-01-01 20时". WorkCondition uses this for its
     * display strings.
     */
    public static String formatDateToHourChinese(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH时");
        return formatter.format(date);
    }

    /**
     * Minutes and seconds are literal zeros, so 20:35:47 on 2018-01-01 prints "2018-01-01
     * 20:00:00".
     */
    public static String formatDateToHour(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
        return formatter.format(date);
    }

    /**
     * 解析一个日期（yyyy-MM-dd HH:mm:ss），解析失败时返回null
     *
     * @param dateString 需要解析的时间字符串，如：2018-01-01 20:00:00
     */
    public static Date parseDateTimeStrict(String dateString) {
        // Uses the same pattern and SimpleDateFormat defaults as parseDateTime. A mismatch is
        // printed and null is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 隐藏软键盘
     *
     * @param view
     */
    public static void hideSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active. The 0 flag passes
        // no hide options.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public static String buildOssUrl(String downloadPath) {
        // A null or blank path gives null; otherwise the path is appended to the fixed file host
        // base.
        return StringUtil.isNotBlank(downloadPath) ? "https://homework-files.example/" + downloadPath : null;
    }
}
