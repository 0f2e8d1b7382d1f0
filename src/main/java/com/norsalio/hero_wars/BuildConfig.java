package com.norsalio.hero_wars;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
