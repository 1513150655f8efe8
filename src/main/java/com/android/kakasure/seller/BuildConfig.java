package com.android.kakasure.seller;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
