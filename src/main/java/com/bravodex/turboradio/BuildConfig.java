package com.bravodex.turboradio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
