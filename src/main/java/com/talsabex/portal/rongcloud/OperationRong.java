/*
 * Static helpers that change a conversation's settings through the RongCloud IM client. One pins a
 * conversation to the top or unpins it. The other switches its notifications between
 * do-not-disturb and normal. Each call is asynchronous and returns at once. Success is ignored and
 * an error only shows a short toast, so callers get no result back.
 */
package com.talsabex.portal.rongcloud;

import android.content.Context;

import com.talsabex.portal.utils.NToast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Conversation settings (top, do-not-disturb) kept by the IM. A failure is toasted.
 */
public class OperationRong {

    public static void setConversationTop(final Context context, Conversation.ConversationType type, String targetId, boolean state) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, state, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The context is held until the IM answers, so it must still be able to show a
                // toast at that point.
                NToast.shortToast(context, "设置失败");
            }
        });
    }

    public static void setConverstionNotif(final Context context, Conversation.ConversationType type, String targetId, boolean state) {
        // A true state maps to DO_NOT_DISTURB and false maps to NOTIFY, so the boolean means
        // "muted".
        Conversation.ConversationNotificationStatus status = state
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY;
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        NToast.shortToast(context, "设置失败");
                    }
                });
    }
}
