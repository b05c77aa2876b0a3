package com.dorrevik.android.dmcs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
