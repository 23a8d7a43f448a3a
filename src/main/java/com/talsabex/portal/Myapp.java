package com.talsabex.portal;

import android.app.Application;

import com.talsabex.portal.utils.SpUtils;

/**
 * The application object. SpUtils is set up here, before any screen reads a preference.
 */
public class Myapp extends Application {

    private static Myapp application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        SpUtils.initSp(this);
    }

    public static Myapp getApplication() {
        return application;
    }
}
