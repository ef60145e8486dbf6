// Stand-in for FishBun com.sangcomz.fishbun.adapter.image.ImageAdapter (not served by Maven Central): how the
// picker loads an image into a view.
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {
    void loadImage(ImageView target, Uri uri);
}
