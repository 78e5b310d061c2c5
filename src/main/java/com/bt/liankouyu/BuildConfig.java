package com.bt.liankouyu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
