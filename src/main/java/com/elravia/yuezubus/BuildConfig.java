package com.elravia.yuezubus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
