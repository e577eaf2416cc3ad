package com.renrorio.tkw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
