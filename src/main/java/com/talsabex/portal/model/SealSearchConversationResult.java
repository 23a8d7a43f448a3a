/*
 * Holds a conversation with the id, portrait and title to show for it. It is Parcelable, so it can
 * travel in an Intent or Bundle. writeToParcel and CREATOR must handle the same four values in the
 * same order: conversation, id, portraitUri, title.
 */
package com.talsabex.portal.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * The conversation a message search runs in, with the id, portrait and title to show for it.
 */
public class SealSearchConversationResult implements Parcelable {

    private Conversation conversation;
    private String id;
    private String portraitUri;
    private String title;

    public SealSearchConversationResult() {
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Conversation is itself Parcelable. A null conversation is written as a null marker and
        // reads back as null.
        dest.writeParcelable(conversation, flags);
        dest.writeString(id);
        dest.writeString(portraitUri);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<SealSearchConversationResult> CREATOR = new Parcelable.Creator<SealSearchConversationResult>() {
        @Override
        public SealSearchConversationResult createFromParcel(Parcel in) {
            SealSearchConversationResult result = new SealSearchConversationResult();
            // Passing Conversation's class loader lets the parcel find that class when
            // unmarshalling.
            result.conversation = in.readParcelable(Conversation.class.getClassLoader());
            result.id = in.readString();
            result.portraitUri = in.readString();
            // The reads follow the write order exactly. Reading one out of order would shift every
            // later string into the wrong field.
            result.title = in.readString();
            return result;
        }

        @Override
        public SealSearchConversationResult[] newArray(int size) {
            return new SealSearchConversationResult[size];
        }
    };
}
