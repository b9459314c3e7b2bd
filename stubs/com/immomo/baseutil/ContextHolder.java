package com.immomo.baseutil;

import android.app.Application;

/** Replacement for Momo's base-util context holder: keeps the application given to init. */
public final class ContextHolder {

    private static volatile Application application;

    private ContextHolder() {
    }

    public static void init(Application app) {
        application = app;
    }
}
