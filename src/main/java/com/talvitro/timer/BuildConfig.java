package com.talvitro.timer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
