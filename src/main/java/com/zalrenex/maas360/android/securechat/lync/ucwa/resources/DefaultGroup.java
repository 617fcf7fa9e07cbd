package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Contains the attributes of a default group.
 */
public class DefaultGroup extends GroupsType {
}
