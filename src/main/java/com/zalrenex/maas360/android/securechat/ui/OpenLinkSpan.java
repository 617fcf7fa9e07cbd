/*
 * Link span whose tap strips every trailing period from its URL, so a full stop that ends a
 * sentence is not opened as part of the address, then passes the URL to UiUtils.openLink with the
 * stored activity.
 */
package com.zalrenex.maas360.android.securechat.ui;

import android.app.Activity;
import android.text.style.URLSpan;
import android.view.View;

import unnamed.UiUtils;

public final class OpenLinkSpan extends URLSpan {

    final Activity activity;

    public OpenLinkSpan(String url, Activity activity) {
        super(url);
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();

        while (url.endsWith(".")) {
            url = url.substring(0, url.length() - 1);
        }

        UiUtils.openLink(activity, url);
    }
}
