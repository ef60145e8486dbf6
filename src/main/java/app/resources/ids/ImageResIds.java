package app.resources.ids;

public final class ImageResIds {

    /**
     * Literal resource id. It refers to the intended image only while the packaged resource table
     * assigns this same number.
     */
    public static final int logoResId = 2131231021;
}
