/*
 * Maps a conversation resource, keeping state, thread id, subject, importance and recording as raw
 * strings, with links from _links. Gson sets every field, and there are no setters, so values
 * change only when a new instance is deserialized.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class Conversation {
    private String state;
    private String threadId;
    private String subject;
    /**
     * Null if the JSON omits the array.
     */
    private String[] activeModalities;
    private String importance;
    private String recording;
    private String rel;
    @SerializedName("_links")
    private Links links;

    public String getState() {
        return state;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getSubject() {
        return subject;
    }

    public String[] getActiveModalities() {
        return activeModalities;
    }

    public String getImportance() {
        return importance;
    }

    public String getRecording() {
        return recording;
    }

    public String getRel() {
        return rel;
    }

    public Links getLinks() {
        return links;
    }
}
