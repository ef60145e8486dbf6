// Stand-in for FishBun com.sangcomz.fishbun.FishBunCreator (not served by Maven Central): the options of one
// image pick, and its start for a request code.
package com.sangcomz.fishbun;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.sangcomz.fishbun.ui.album.AlbumActivity;

public final class FishBunCreator {
    private final Fragment fragment;
    private final ImageAdapter imageAdapter;
    private int maxCount = 10;
    private String limitReachedMessage;
    private Integer actionBarColor;
    private Integer statusBarColor;
    private boolean statusBarLight;

    FishBunCreator(Fragment fragment, ImageAdapter imageAdapter) {
        this.fragment = fragment;
        this.imageAdapter = imageAdapter;
    }

    public FishBunCreator setMaxCount(int count) {
        maxCount = Math.max(1, count);
        return this;
    }

    /** Shown when more images are picked than the maximum; only the first maxCount are kept. */
    public FishBunCreator textOnImagesSelectionLimitReached(String message) {
        limitReachedMessage = message;
        return this;
    }

    public FishBunCreator setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        this.statusBarLight = isStatusBarLight;
        return this;
    }

    /** Opens the picker; the result reaches the fragment's onActivityResult under requestCode. */
    public void startAlbumWithOnActivityResult(int requestCode) {
        if (imageAdapter == null) {
            throw new NullPointerException("ImageAdapter is null");
        }
        Intent intent = new Intent(fragment.requireContext(), AlbumActivity.class);
        intent.putExtra(AlbumActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(AlbumActivity.EXTRA_LIMIT_MESSAGE, limitReachedMessage);
        if (statusBarColor != null) {
            intent.putExtra(AlbumActivity.EXTRA_STATUS_BAR_COLOR, statusBarColor.intValue());
            intent.putExtra(AlbumActivity.EXTRA_ACTION_BAR_COLOR, actionBarColor.intValue());
            intent.putExtra(AlbumActivity.EXTRA_STATUS_BAR_LIGHT, statusBarLight);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
