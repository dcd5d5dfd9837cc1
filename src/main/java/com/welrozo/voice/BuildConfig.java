package com.welrozo.voice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
