package com.fenlaro.perfectguitar;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
