package com.lordatra.dexpack;

/**
 * Which status strings get the usage metrics appended (see SdMessages).
 */
public enum AppModeKind {
    STATUS_TEXT,
    STATUS_MESSAGE,
    ALL
}
