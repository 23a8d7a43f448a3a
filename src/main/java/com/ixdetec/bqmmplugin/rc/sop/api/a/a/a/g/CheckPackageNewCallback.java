/*
 * Adapts the raw HTTP outcome to the caller's q callback. A parsed result that has a tip is passed
 * on as is, while a missing tip, a JSON parse error or a transport failure each reach the
 * callback's Throwable-taking a.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.a.a.a.g;

import com.ixdetec.bqmmplugin.rc.sop.api.a.d;
import com.ixdetec.bqmmplugin.rc.sop.api.a.q;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.NewEmojiTip;

import org.json.JSONException;

class CheckPackageNewCallback implements d {

    final CheckPackageNew outer;
    final q callback;

    CheckPackageNewCallback(final CheckPackageNew outer, final q callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void a(final com.ixdetec.bqmmplugin.rc.sop.api.models.b httpResult) {
        try {
            final com.ixdetec.bqmmplugin.rc.sop.api.models.a<NewEmojiTip> responseResult = outer.parseResponse(httpResult);
            // When hasTip is false, the caller gets an exception rather than a result with nothing
            // in it.
            if (outer.hasTip(responseResult)) {
                callback.a(responseResult);
            } else {
                callback.a(new Exception("response is empty or not right"));
            }
        } catch (JSONException e) {
            callback.a(e);
        }
    }

    @Override
    public void a(final Throwable exception) {
        callback.a(exception);
    }
}
