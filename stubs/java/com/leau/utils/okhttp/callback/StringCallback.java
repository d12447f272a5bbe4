package com.leau.utils.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in for the string callback of com.leau.utils.okhttp (a repackaged okhttputils).
 * Every method runs on the main thread; onAfter follows onResponse or onError.
 */
public abstract class StringCallback {

    /** call is null when the request could not even be built (e.g. a URL without a host). */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);

    public void onAfter() {
    }
}
