package com.peltavio.internal.events.persistence;

/**
 * A deliverable as it is kept in Senden's database: its row id and its content.
 */
public class SendenPackage {

    private final long mId;
    private final String mContent;

    /**
     * Both values are final and set only here; content is kept as given, including null.
     */
    public SendenPackage(long id, String content) {
        mId = id;
        mContent = content;
    }

    public long getId() {
        return mId;
    }

    public String getContent() {
        return mContent;
    }
}
