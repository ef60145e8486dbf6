package app.util;

/**
 * A screen that handles the back key itself. isChecked() does the screen's own back step and
 * reports whether it handled it; DashboardActivity.onBackPressed calls handleBackPressed().
 */
public interface Checkable {
    boolean isChecked();

    default boolean handleBackPressed() {
        return isChecked();
    }
}
