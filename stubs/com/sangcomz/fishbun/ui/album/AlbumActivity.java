// Stand-in for FishBun's picker screen com.sangcomz.fishbun.ui.album.AlbumActivity (not served by Maven
// Central): hands the choice to the platform's image picker (several images at once) and returns the picked
// images to its caller as an ArrayList<Uri> in FishBun.INTENT_PATH, at most the maximum count.
package com.sangcomz.fishbun.ui.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;

public class AlbumActivity extends Activity {
    public static final String EXTRA_MAX_COUNT = "fishbun.max_count";
    public static final String EXTRA_LIMIT_MESSAGE = "fishbun.limit_message";
    public static final String EXTRA_ACTION_BAR_COLOR = "fishbun.action_bar_color";
    public static final String EXTRA_STATUS_BAR_COLOR = "fishbun.status_bar_color";
    public static final String EXTRA_STATUS_BAR_LIGHT = "fishbun.status_bar_light";

    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        if (in.hasExtra(EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(in.getIntExtra(EXTRA_STATUS_BAR_COLOR, 0));
            if (in.getBooleanExtra(EXTRA_STATUS_BAR_LIGHT, false)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (getActionBar() != null) {
                getActionBar().setBackgroundDrawable(new ColorDrawable(in.getIntExtra(EXTRA_ACTION_BAR_COLOR, 0)));
            }
        }
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, in.getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    picked.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        if (picked.size() > max) {
            String message = getIntent().getStringExtra(EXTRA_LIMIT_MESSAGE);
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            picked = new ArrayList<>(picked.subList(0, max));
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(FishBun.INTENT_PATH, picked);
        setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }
}
