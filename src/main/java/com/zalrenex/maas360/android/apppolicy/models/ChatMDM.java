package com.zalrenex.maas360.android.apppolicy.models;

/**
 * MDM policy model of the chat app: it lists no MDM policy tag, so the MDM parser fills nothing
 * in it.
 */
public class ChatMDM extends BaseMDM {
}
