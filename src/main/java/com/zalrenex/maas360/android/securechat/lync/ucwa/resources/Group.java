package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Contains the attributes of a group.
 */
public class Group extends GroupsType {
}
