package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/*
*This class maps the JSON content of groups pinned by the user.
*/
public class PinnedGroup extends GroupsType{
}
