package com.renlevia.siravmovil;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
