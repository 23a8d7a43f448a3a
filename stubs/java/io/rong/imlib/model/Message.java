// Stand-in for the IM SDK and its cloud (called members only, own code): one message of a conversation.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    public enum SentStatus {
        SENDING, FAILED, SENT, RECEIVED, READ
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private SentStatus sentStatus;
    private MessageContent content;
    private long sentTime;

    private Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        message.sentTime = System.currentTimeMillis();
        return message;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(conversationType);
        dest.writeString(targetId);
        dest.writeSerializable(sentStatus);
        dest.writeParcelable(content, flags);
        dest.writeLong(sentTime);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message m = new Message();
            m.conversationType = (Conversation.ConversationType) in.readSerializable();
            m.targetId = in.readString();
            m.sentStatus = (SentStatus) in.readSerializable();
            m.content = in.readParcelable(MessageContent.class.getClassLoader());
            m.sentTime = in.readLong();
            return m;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
