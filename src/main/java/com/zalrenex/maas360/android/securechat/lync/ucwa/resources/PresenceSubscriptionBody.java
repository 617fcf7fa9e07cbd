package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;

/**
 * The type Presence subscription body.
 */
public class PresenceSubscriptionBody {
    /**
     * Instantiates a new Presence subscription body.
     *
     * @param duration the duration
     * @param uris     the uris
     */
    public PresenceSubscriptionBody(int duration, String[] uris) {
        // The uris array is stored as passed, not copied, so later changes to it alter what is
        // serialized.
        this.duration = duration;
        this.uris = uris;
    }

    /**
     * Gets duration.
     *
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Get uris string [ ].
     *
     * @return the string [ ]
     */
    public String[] getUris() {
        // Serialized under "Uris" with a capital U, unlike "duration"; changing either annotation
        // changes the request body.
        return uris;
    }

    /**
     * The Duration.
     */
    @SerializedName("duration")
    private int duration;

    /**
     * The Uris.
     */
    @SerializedName("Uris")
    private String[] uris;
}
