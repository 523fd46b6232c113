package com.renranix.taiyuannews;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
