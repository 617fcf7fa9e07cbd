/*
 * One list parameter: its name, its values in the order added, and display text, linked to the
 * owning PolicyParams.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import java.util.ArrayList;
import java.util.List;

public class PolicyParams$ListParam {

    final PolicyParams owner;

    public String paramName;

    public List<String> paramValues;

    public String displayText;

    public PolicyParams$ListParam(PolicyParams params) {
        this.owner = params;
        this.paramValues = new ArrayList<String>();
    }
}
