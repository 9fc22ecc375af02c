package com.talreria.EldoradoShreveport;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
