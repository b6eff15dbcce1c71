/*
 * Provides shared attachment and text-entry behaviour for "add" screens. Subclasses supply the
 * detail, demand, add-file and list views; afterLayout caches them and registers with EventBus
 * until onDestroy. Attachments come from the camera or album through onPhotoTaken, from a system
 * video picker answered in onActivityResult, and from SelectMusicActivity through an
 * EVENT_SELECT_AUDIO event; all of them go through addFileInfo into fileList. Detail and demand
 * text are edited in InputActivity and come back as events handled in onCommonEvent. Tapping a
 * listed file records its index and opens a menu to view, rename or delete it.
 */
package com.renvolio.classcourse.teacher.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.cn.belnotix.baselib.view.popup.BottomListPopup;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.FileAdapter;
import com.renvolio.classcourse.teacher.bean.FileInfo;
import com.renvolio.classcourse.teacher.bean.SongInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.music.SelectMusicActivity;

import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.model.TResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseAddFileActivity extends BasePhotoActivity {

    public TextView detailText;
    public TextView demandText;
    public View addFileView;
    public RecyclerView fileRecyclerView;
    public FileAdapter fileAdapter;
    /**
     * Created on the first added file and null before then; subclasses read it directly, so they
     * must allow for null.
     */
    public List<FileInfo> fileList;
    public BottomListPopup fileSourcePicker;
    public BottomListPopup fileActionPicker;
    /**
     * Position of the last tapped item; it is set before the action menu opens and read by the
     * view, rename and delete actions.
     */
    public int selectedFileIndex;

    public abstract RecyclerView getFileRecyclerView();

    public abstract TextView getDetailView();

    public abstract TextView getDemandView();

    public abstract TextView getAddFileView();

    @Override
    protected void afterLayout() {
        initBackButton();
        setRightTextRes(R.string.txt_save);
        detailText = getDetailView();
        demandText = getDemandView();
        fileRecyclerView = getFileRecyclerView();
        // Turns off nested scrolling for the file list.
        fileRecyclerView.setNestedScrollingEnabled(false);
        addFileView = getAddFileView();
        // Paired with the unregister call in onDestroy; without it, no input or audio events reach
        // this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    public void addFile() {
        // Hide the keyboard before the source menu slides up.
        CommonUtil.hideSoftInput(getBaseView());
        showFileSourceDialog();
    }

    /**
     * Opens the shared text editor with the current requirements. The edited text comes back as an
     * EVENT_INPUT_DEMAND event, not as an activity result.
     */
    public void openDemandInput() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "要求");
        bundle.putString("hint", "请输入要求");
        bundle.putString("content", demandText.getText().toString());
        bundle.putInt("event_id", CommonEvent.EVENT_INPUT_DEMAND);
        Intent intent = new Intent(getSelf(), InputActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Works like the requirements editor but is tagged EVENT_INPUT_DETAIL, so the reply updates
     * the detail view.
     */
    public void openDetailInput() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "详情");
        bundle.putString("hint", "请输入详情");
        bundle.putString("content", detailText.getText().toString());
        bundle.putInt("event_id", CommonEvent.EVENT_INPUT_DETAIL);
        Intent intent = new Intent(getSelf(), InputActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        // Each event id routes its data to one target, and any other id is ignored here.
        switch (event.getEvent()) {
            case CommonEvent.EVENT_INPUT_DETAIL:
                detailText.setText(event.getData().toString());
                break;

            case CommonEvent.EVENT_INPUT_DEMAND:
                demandText.setText(event.getData().toString());
                break;
            case CommonEvent.EVENT_SELECT_AUDIO:
                // The payload of an audio event is cast to SongInfo.
                SongInfo songInfo = (SongInfo) event.getData();
                addFileInfo(FileInfo.TYPE_AUDIO, songInfo.getName(), songInfo.getPath());
                break;
        }
    }

    @Override
    public void onPhotoTaken(TResult result) {
        String compressPath = result.getImage().getCompressPath();
        // The display name is the part after the last slash; "/cache/img_01.jpg" gives
        // "img_01.jpg".
        addFileInfo(FileInfo.TYPE_PIC, compressPath.substring(compressPath.lastIndexOf("/") + 1), compressPath);
    }

    /**
     * 选择视频
     */
    public void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // 8001 is the request code that onActivityResult matches to recognise video picks.
        startActivityForResult(intent, 8001);
    }

    public void pickMusic() {
        openActivityPlain(SelectMusicActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Video results are consumed here and not passed to super; every other request code goes
        // to the base class.
        if (requestCode == 8001) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedVideo = data.getData();
                // Look up the file path behind the returned content URI; a null cursor or an empty
                // result adds nothing.
                Cursor cursor = getContentResolver().query(selectedVideo, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String filePath = cursor.getString(columnIndex);
                        addFileInfo(FileInfo.TYPE_VIDEO, filePath.substring(filePath.lastIndexOf("/") + 1), filePath);
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
            return;
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends one attachment. The list and adapter are created on the first call, and later calls
     * only refresh the adapter. After the add, the add button is hidden once the list holds three
     * or more files, so the third addition hides it.
     */
    public void addFileInfo(int fileType, String fileName, String localPath) {
        FileInfo fileInfo = new FileInfo(fileName, fileType, localPath);

        CommonUtil.logDebug("fileInfoList:" + fileList);
        CommonUtil.logDebug("fileAdp:" + fileAdapter);

        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(fileInfo);
        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(getSelf(), fileList, true);
            fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selectedFileIndex = position;
                    showFileActionDialog();
                }
            });
            // The layout manager and divider are attached only once, together with the adapter.
            fileRecyclerView.setLayoutManager(new IRecyclerViewUtil.WrapContentNoScrollLinearLayoutManager(this));
            fileRecyclerView.addItemDecoration(new IRecyclerViewUtil.DividerItemDecoration(getResources().getColor(android.R.color.transparent), 1, 1));
            fileRecyclerView.setAdapter(fileAdapter);
        } else {
            fileAdapter.notifyDataSetChanged();
        }

        // Three files is the limit at which the add button disappears.
        if (fileList.size() >= 3) {
            addFileView.setVisibility(View.GONE);
        } else {
            addFileView.setVisibility(View.VISIBLE);
        }

        CommonUtil.logDebug("fileInfoList:" + fileList);

        // The list view is shown only while the list holds files.
        if (!StringUtil.isNotEmpty(fileList)) {
            fileRecyclerView.setVisibility(View.GONE);
        } else {
            fileRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    public void openSelectedFile() {
        // openFile returning false is reported as a possibly damaged file.
        if (!fileList.get(selectedFileIndex).openFile()) {
            ToastUtil.showShortToast("文件可能损坏！");
        }
    }

    /**
     * Removes the tapped item and refreshes the list; the add button is shown again after any
     * deletion.
     */
    public void deleteSelectedFile() {
        fileList.remove(selectedFileIndex);
        fileAdapter.notifyDataSetChanged();

        if (!StringUtil.isNotEmpty(fileList)) {
            fileRecyclerView.setVisibility(View.GONE);
        } else {
            fileRecyclerView.setVisibility(View.VISIBLE);
        }

        addFileView.setVisibility(View.VISIBLE);
    }

    private void renameSelectedFile() {
        DialogHelper dialog = new DialogHelper(this);
        dialog.setTitle("修改文件名");
        final FileInfo fileInfo = fileList.get(selectedFileIndex);
        final EditText editText = new EditText(this);
        // Split off the extension at the last dot; a name without one keeps an empty suffix
        int dotIndex = fileInfo.getName().lastIndexOf(".");
        // For "report.final.pdf" the suffix is ".pdf" and the editable part is "report.final".
        final String suffix = dotIndex >= 0 ? fileInfo.getName().substring(dotIndex) : "";
        String fileName = dotIndex >= 0 ? fileInfo.getName().substring(0, dotIndex) : fileInfo.getName();
        editText.setText(fileName);
        editText.setSingleLine();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txtSizeNormal));
        // Place the cursor at the end of the prefilled name.
        editText.setSelection(editText.getText().length());
        editText.setTextColor(getResources().getColor(R.color.txtColorDark));
        dialog.setView(editText);
        dialog.setDefaultButtons(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = editText.getText().toString().trim();
                // A blank entry is rejected and the old name stays; otherwise the original suffix
                // is re-attached, so typing "lesson" gives "lesson.pdf".
                if (StringUtil.isNotBlank(newName)) {
                    fileInfo.setName(newName + suffix);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShortToast("文件名不能为空！");
                }

                // The keyboard is hidden after either outcome, through a Handler that runs the
                // task 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.hideSoftInput(getBaseView());
                    }
                }, 100);
            }
        });
        dialog.show();
    }

    /**
     * Built once and reused; menu positions 0 to 3 map to capture, album, video and audio in the
     * order the items are added.
     */
    public void showFileSourceDialog() {
        if (fileSourcePicker == null) {
            List<ActionMenuItem> listItem = new ArrayList<>();
            listItem.add(new ActionMenuItem(getString(R.string.txt_take_capture)));
            listItem.add(new ActionMenuItem(getString(R.string.txt_album)));
            listItem.add(new ActionMenuItem(getString(R.string.txt_video)));
            listItem.add(new ActionMenuItem(getString(R.string.txt_audio)));
            fileSourcePicker = new BottomListPopup(this, listItem, new ListPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int position, ActionMenuItem item) {
                    switch (position) {
                        case 0:
                            capturePhoto();
                            break;
                        case 1:
                            pickFromGallery();
                            break;
                        case 2:
                            pickVideo();
                            break;
                        case 3:
                            pickMusic();
                            break;
                    }
                }
            });
        }
        fileSourcePicker.showBelow(getBaseView());
    }

    /**
     * Built once and reused; positions 0 to 2 map to view, rename and delete, each acting on
     * selectedFileIndex.
     */
    public void showFileActionDialog() {
        if (fileActionPicker == null) {
            List<ActionMenuItem> listItem = new ArrayList<>();
            listItem.add(new ActionMenuItem(getString(R.string.txt_look_up)));
            listItem.add(new ActionMenuItem(getString(R.string.txt_modify_filename)));
            listItem.add(new ActionMenuItem(getString(R.string.txt_del)));
            fileActionPicker = new BottomListPopup(this, listItem, new ListPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int position, ActionMenuItem item) {
                    switch (position) {
                        case 0:
                            openSelectedFile();
                            break;
                        case 1:
                            renameSelectedFile();
                            break;
                        case 2:
                            deleteSelectedFile();
                            break;
                    }
                }
            });
        }
        fileActionPicker.showBelow(getBaseView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
