package com.peltavio.internal.events.persistence;

/**
 * A deliverable as it is kept in Senden's database: its row id, its type and its content.
 */
public class SendenPackage {

    private final long mId;
    private final String mType;
    private final String mContent;

    public SendenPackage(long id, String type, String content) {
        mId = id;
        mType = type;
        mContent = content;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }
}
