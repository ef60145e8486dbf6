// Stand-in for FishBun com.sangcomz.fishbun.FishBun (not served by Maven Central): starts an image picker for a
// fragment; the picked images come back to its onActivityResult as a list of Uri in the extra INTENT_PATH.
package com.sangcomz.fishbun;

import androidx.fragment.app.Fragment;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public final class FishBun {
    public static final String INTENT_PATH = "intent_path";

    private final Fragment fragment;

    private FishBun(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(fragment);
    }

    public FishBunCreator setImageAdapter(ImageAdapter imageAdapter) {
        return new FishBunCreator(fragment, imageAdapter);
    }
}
