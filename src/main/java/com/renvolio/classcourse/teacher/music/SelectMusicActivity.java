/*
 * Queries the device's media store for audio files sorted by display name, shows their names in a
 * plain ListView, and on a tap posts the matching SongInfo through EventBus as a CommonEvent of
 * type EVENT_SELECT_AUDIO, then closes. The songs list and the adapter's names list are filled in
 * the same loop, so a row's position is also the index of its SongInfo. afterLayout starts the
 * first load through onLoadStateChanged; both the loader and the click listener use the ListView
 * looked up in initData.
 */
package com.renvolio.classcourse.teacher.music;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.SongInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio files on the device; the one tapped is sent back as a SongInfo in event 1022.
 */
public class SelectMusicActivity extends BaseActivity {
    private ListView listView;
    private final List<SongInfo> songs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_music;
    }

    @Override
    protected void initData() {
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position can index songs directly because each name in the adapter was
                // appended together with its SongInfo; the event is posted before finish so the
                // chosen song leaves with it.
                EventBus.getDefault().post(new CommonEvent(songs.get(position), CommonEvent.EVENT_SELECT_AUDIO));
                finish();
            }
        });
    }

    @Override
    protected void afterLayout() {
        initBackButton();
        setTitleText("选择音频");
        onLoadStateChanged(false);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        // Clearing first keeps a reload from appending a second copy of every song after the
        // first.
        songs.clear();
        List<String> names = new ArrayList<>();
        // The projection's order fixes the column indices read below: 0 is the display name and 1
        // the file path; query may return null, hence the check that follows.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA}, null, null,
                MediaStore.Audio.Media.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SongInfo song = new SongInfo();
                song.setName(cursor.getString(0));
                song.setPath(cursor.getString(1));
                songs.add(song);
                names.add(song.getName());
            }
            cursor.close();
        }
        // With no audio found no adapter is set, and the screen shows its empty state instead.
        if (songs.isEmpty()) {
            showEmpty(true);
        } else {
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        }
    }
}
