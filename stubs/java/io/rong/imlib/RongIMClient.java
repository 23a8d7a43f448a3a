// Stand-in for the IM SDK and its cloud (called members only, own code). The "cloud" is this process:
// conversations and their messages live in memory for the signed-in session; logout drops them.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class RongIMClient {

    /**
     * Only PARAMETER_ERROR exists in this stub, while the SDK's ErrorCode has many more codes.
     */
    public enum ErrorCode {
        PARAMETER_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * An empty token is refused. The portal issues tokens as rc-&lt;userId&gt;-&lt;nonce&gt;; the user is read
     * back from that form, and any other token stands for a user of its own name.
     */
    public static void connect(final String token, final ConnectCallback callback) {
        // Any non-empty token succeeds here, with no server check as the SDK makes. For "rc-42-x",
        // last is 5, which is above 3, so the user is substring(3, 5), which is "42". For "rc-x",
        // last is 2, so the whole token is the user.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    int last = token.lastIndexOf('-');
                    callback.onSuccess(token.startsWith("rc-") && last > 3 ? token.substring(3, last) : token);
                }
            }
        });
    }

    public void logout() {
        conversations.clear();
        messages.clear();
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    /** The conversation with this target, made if new; null when the type or target is missing. */
    public Conversation recordConversation(Conversation.ConversationType type, String targetId) {
        if (type == null || TextUtils.isEmpty(targetId)) {
            return null;
        }
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setConversationType(type);
            conversation.setTargetId(targetId);
            conversations.put(key(type, targetId), conversation);
        }
        return conversation;
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        // Callbacks in this stub run at once on the caller's thread, while the SDK answers them
        // asynchronously.
        callback.onSuccess(conversations.get(key(type, targetId)));
    }

    /** Top ones first, then the latest activity first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>(conversations.values());
        Collections.reverse(list);
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(list);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        Conversation conversation = recordConversation(type, targetId);
        if (conversation == null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        conversation.setTop(isTop);
        callback.onSuccess(true);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation conversation = conversations.get(key(type, targetId));
        callback.onSuccess(conversation == null ? Conversation.ConversationNotificationStatus.NOTIFY
                : conversation.getNotificationStatus());
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation conversation = recordConversation(type, targetId);
        if (conversation == null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        conversation.setNotificationStatus(status);
        callback.onSuccess(status);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        messages.remove(key(type, targetId));
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setLatestMessage(null);
        }
        callback.onSuccess(true);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        Conversation conversation = recordConversation(type, targetId);
        if (conversation == null || content == null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSentStatus(sentStatus);
        List<Message> list = messages.get(key(type, targetId));
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key(type, targetId), list);
        }
        list.add(message);
        conversation.setLatestMessage(content);
        conversation.setSentTime(message.getSentTime());
        callback.onSuccess(message);
    }

    /**
     * Text messages of the conversation holding the keyword, newest first, at most count of them,
     * all sent before beginTime (0: no bound).
     */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count,
                               long beginTime, ResultCallback<List<Message>> callback) {
        List<Message> found = new ArrayList<>();
        List<Message> list = messages.get(key(type, targetId));
        if (list != null && !TextUtils.isEmpty(keyword)) {
            for (int i = list.size() - 1; i >= 0 && found.size() < count; i--) {
                Message message = list.get(i);
                if ((beginTime <= 0 || message.getSentTime() < beginTime) && message.getContent() instanceof TextMessage
                        && ((TextMessage) message.getContent()).getContent().contains(keyword)) {
                    found.add(message);
                }
            }
        }
        callback.onSuccess(found);
    }
}
