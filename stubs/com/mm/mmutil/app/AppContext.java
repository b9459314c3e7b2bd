package com.mm.mmutil.app;

import android.content.Context;

/** Replacement for Momo's app-context holder: keeps the context given to init. */
public final class AppContext {

    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
