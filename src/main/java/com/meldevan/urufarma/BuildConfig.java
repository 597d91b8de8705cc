package com.meldevan.urufarma;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
