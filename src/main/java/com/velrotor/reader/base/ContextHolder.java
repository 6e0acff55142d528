package com.velrotor.reader.base;

import android.content.Context;

/**
 * Holds the application context and its resources for code that has no context of its own.
 */
public final class ContextHolder {
    public static ContextHolder instance;

    private final Context context;
    private final AppResources appResources;

    private ContextHolder(Context context) {
        this.context = context.getApplicationContext();
        this.appResources = new AppResources(this.context);
    }

    public static void init(Context context) {
        instance = new ContextHolder(context);
    }

    public static ContextHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AppResources getAppResources() {
        return appResources;
    }
}
