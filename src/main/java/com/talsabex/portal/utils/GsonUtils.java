/*
 * Turns JSON text into an instance of cls, using a new default Gson on each call.
 */
package com.talsabex.portal.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T parseJSON(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
