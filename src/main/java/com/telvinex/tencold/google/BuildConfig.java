package com.telvinex.tencold.google;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
