package com.lordatra.dexpack;

import android.content.Intent;

/**
 * Decides whether a connectivity broadcast is one the SDK acts on.
 */
public interface IntentFilterCheck {
    boolean accepts(Intent intent);
}
