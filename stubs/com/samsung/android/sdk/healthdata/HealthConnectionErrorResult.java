// Stand-in for the Samsung Health SDK com.samsung.android.sdk.healthdata.HealthConnectionErrorResult (not
// served by Maven Central): why a connection to Samsung Health failed and how the user can fix it.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class HealthConnectionErrorResult {
    public static final int PLATFORM_NOT_INSTALLED = 2;
    public static final int OLD_VERSION_PLATFORM = 4;
    public static final int PLATFORM_DISABLED = 6;
    public static final int USER_AGREEMENT_NEEDED = 9;

    static final String PLATFORM_PACKAGE = "com.sec.android.app.shealth";

    private final int errorCode;
    private final boolean hasResolution;

    public HealthConnectionErrorResult(int errorCode, boolean hasResolution) {
        this.errorCode = errorCode;
        this.hasResolution = hasResolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return hasResolution;
    }

    /** Sends the user where the error is fixed: the store page to install or update, else the app itself. */
    public void resolve(Activity activity) {
        Intent intent;
        if (errorCode == PLATFORM_NOT_INSTALLED || errorCode == OLD_VERSION_PLATFORM) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLATFORM_PACKAGE));
        } else {
            intent = activity.getPackageManager().getLaunchIntentForPackage(PLATFORM_PACKAGE);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLATFORM_PACKAGE));
            }
        }
        activity.startActivity(intent);
    }
}
