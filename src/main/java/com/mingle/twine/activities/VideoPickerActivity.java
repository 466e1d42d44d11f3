/*
 * Lists the mp4 files in the app's own external Movies folder by name and hands the tapped one
 * back to the caller. findVideos collects and sorts the files once, and the same ordered list
 * backs both the row labels and the click listener. Because of that, a row's position is also the
 * index of its file. When there are no files, the list shows its empty view.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.innovate.BlackPeopleMingle.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a video to upload: the mp4 files in the app's Movies folder on the phone. A tap answers
 * RESULT_OK with the extras video_path (the file's path) and file_name.
 */
public class VideoPickerActivity extends BaseActivity {
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_FILE_NAME = "file_name";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_picker);
        // The names are built in the same order as this list, so position i in the list view is
        // videos.get(i).
        List<File> videos = findVideos();
        List<String> names = new ArrayList<>();
        for (File video : videos) {
            names.add(video.getName());
        }
        ListView list = findViewById(R.id.video_picker_list);
        list.setEmptyView(findViewById(R.id.video_picker_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            File video = videos.get(position);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_VIDEO_PATH, video.getAbsolutePath())
                    .putExtra(EXTRA_FILE_NAME, video.getName()));
            finish();
        });
    }

    private List<File> findVideos() {
        List<File> videos = new ArrayList<>();
        // This is null when shared storage is not available, and the picker then shows an empty
        // list.
        File folder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // The match ignores case, so "Clip.MP4" is kept; listFiles gives null if the folder can't
        // be read.
        File[] files = folder != null ? folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp4")) : null;
        if (files != null) {
            Collections.addAll(videos, files);
            // Files compare by path, and all of them share one folder, so this orders them by
            // name, case-sensitively on Android ("B.mp4" comes before "a.mp4").
            Collections.sort(videos);
        }
        return videos;
    }
}
