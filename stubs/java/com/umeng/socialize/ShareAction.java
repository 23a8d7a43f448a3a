// Stand-in for the Umeng share service (called members only, own code): keeps what a share is made of;
// share() only logs it, since there is no share service here.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Arrays;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Neither the board callback nor the listener is called here, so onStart, onResult, onError
     * and onCancel never arrive, unlike the library, which reports each share's outcome to the
     * listener.
     */
    public void share() {
        Log.d("ShareAction", activity.getClass().getSimpleName() + " share " + web + " to " + platform
                + " (board " + Arrays.toString(displayList) + ", board callback " + (boardListener != null)
                + ", callback " + (listener != null) + "): no share service");
    }
}
