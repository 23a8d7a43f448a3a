package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * How many emoji packages are new, and since when.
 */
public class NewEmojiTip {

    private int newEmojiCount;
    private String newEmojiCountTimestamp;

    public void setNewEmojiCount(int newEmojiCount) {
        this.newEmojiCount = newEmojiCount;
    }

    public void setNewEmojiCountTimestamp(String newEmojiCountTimestamp) {
        this.newEmojiCountTimestamp = newEmojiCountTimestamp;
    }
}
