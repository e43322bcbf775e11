package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x's picker screen (com.luck.picture.lib, not served for
 * android.support): lists the files of the asked kind found on external storage, lets the user tick
 * up to the maximum, and returns them (PictureConfig.EXTRA_RESULT_SELECTION) with RESULT_OK.
 */
public class PictureSelectorActivity extends Activity {
    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private int mimeType;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mimeType = getIntent().getIntExtra(PictureSelectionModel.EXTRA_MIME_TYPE, PictureMimeType.ofImage());
        max = getIntent().getIntExtra(PictureSelectionModel.EXTRA_MAX, 9);
        collect(Environment.getExternalStorageDirectory(), 4);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(max == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, max == 1 ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    private void collect(File dir, int depth) {
        // Files are found by walking external storage by file ending, from the root down through
        // four folder levels, instead of by querying MediaStore as PictureSelector does.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null || depth < 0) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, depth - 1);
            } else if (PictureMimeType.fromPath(child.getName()) == mimeType) {
                files.add(child);
            }
        }
    }

    private void finishWithSelection() {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Ticks past max are dropped by list order, while PictureSelector stops the user from
        // ticking more than max.
        for (int i = 0; i < files.size() && picked.size() < max; i++) {
            if (checked != null && checked.get(i)) {
                picked.add(new LocalMedia(files.get(i).getAbsolutePath(), mimeType));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        finish();
    }
}
