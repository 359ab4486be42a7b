package com.jallazo.aijia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
