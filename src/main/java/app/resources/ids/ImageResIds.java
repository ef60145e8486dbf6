package app.resources.ids;

import ph.com.caldevio.generalimobilekit.R;

public final class ImageResIds {

    /**
     * Resource id of the logo image.
     */
    public static final int logoResId = R.drawable.ic_logo_new_generali;
}
