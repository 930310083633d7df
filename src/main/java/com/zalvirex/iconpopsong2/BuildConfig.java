package com.zalvirex.iconpopsong2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
