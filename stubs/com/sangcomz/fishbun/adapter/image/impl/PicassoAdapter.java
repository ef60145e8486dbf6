// Stand-in for FishBun com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter (not served by Maven Central):
// loads picker images with Picasso.
package com.sangcomz.fishbun.adapter.image.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.squareup.picasso.Picasso;

public class PicassoAdapter implements ImageAdapter {
    @Override
    public void loadImage(ImageView target, Uri uri) {
        Picasso.get().load(uri).fit().centerCrop().into(target);
    }
}
