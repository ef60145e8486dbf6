package app.util;

/**
 * Request codes of the picture pickers: MODE_ONE the gallery, MODE_TWO the camera.
 */
public class Modes {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
}
