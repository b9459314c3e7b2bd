package com.mm.mmutil.toast;

import android.app.Application;

/** Replacement for Momo's toast helper: doEnable keeps the application that toasts would use. */
public final class Toaster {

    private static volatile Application application;

    private Toaster() {
    }

    public static void doEnable(Application app) {
        application = app;
    }
}
