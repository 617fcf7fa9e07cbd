package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * The type Supported modalities resource.
 */
public class SupportedModalitiesResource {
    /**
     * The Supported modalities.
     */
    @SerializedName("SupportedModalities")
    private String[] supportedModalities;

    /**
     * The constant SUPPORTED_MODALITY_MESSAGING.
     */
    public static final String SUPPORTED_MODALITY_MESSAGING = "Messaging";
    /**
     * Instantiates a new Supported modalities resource.
     *
     * @param supportedModalities the supported modalities
     */
    public SupportedModalitiesResource(String[] supportedModalities) {
        // Stores the array as passed and serializes it under "SupportedModalities" with a capital
        // S. Entries are compared against the case-exact text of SUPPORTED_MODALITY_MESSAGING.
        this.supportedModalities = supportedModalities;
    }

    /**
     * Get supported modalities string [ ].
     *
     * @return the string [ ]
     */
    public String[] getSupportedModalities() {
        return supportedModalities;
    }
}
