package org.sylefen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
