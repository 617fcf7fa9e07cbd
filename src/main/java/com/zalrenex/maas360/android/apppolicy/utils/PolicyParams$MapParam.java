/*
 * The key-to-value pairs gathered for one map parameter, linked to the owning PolicyParams.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import java.util.HashMap;
import java.util.Map;

public class PolicyParams$MapParam {

    final PolicyParams owner;

    public Map<String, String> paramMap;

    public PolicyParams$MapParam(PolicyParams params) {
        this.owner = params;
        this.paramMap = new HashMap<String, String>();
    }
}
