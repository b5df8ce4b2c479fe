/*
 * Application subclass that installs MultiDex while the base context is attached and publishes
 * itself as a static instance in onCreate. It owns one Volley request queue, created on first use,
 * to which callers add tagged requests.
 */
package com.ixtebex.germanforkid;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class App extends Application {
    public static final Companion Companion = new Companion(null);
    private static final String TAG;
    private static App instance;
    private RequestQueue requestQueue;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Synchronized on the Companion object; returns whatever onCreate stored, so it is null
         * before the application is created.
         */
        public final synchronized App getInstance() {
            return App.getInstance();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        String simpleName = App.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "getSimpleName(...)");
        TAG = simpleName;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * With the system property app.server set (such as http://127.0.0.1:8089, the replacement
     * server in stubs/server), the scheme and host of url are replaced by it; otherwise url is
     * returned as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("app.server");
        // The pattern removes only a leading lowercase scheme, the "://" and the host up to the
        // first "/". A url with an uppercase or missing scheme is kept whole, with the server put
        // in front.
        return server == null ? url : server + url.replaceFirst("^[a-z]+://[^/]+", "");
    }

    private final RequestQueue getRequestQueue() {

        if (this.requestQueue == null) {
            // Built from the application context on the first add, then reused for every later
            // request.
            this.requestQueue =  Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public final void addToRequestQueue(final Request req, String tag) {
        Intrinsics.checkNotNullParameter(req, "req");
        Intrinsics.checkNotNullParameter(tag, "tag");

        // set the default tag if tag is empty
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }

        req.setTag(tag);
        RequestQueue requestQueue = getRequestQueue();
        if (requestQueue != null) {
            requestQueue.add(req);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the context is already attached, and before
        // onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
