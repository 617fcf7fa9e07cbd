/*
 * Mutable holder for one policy's name, priority, relevance, device settings and tags, plus a
 * name-keyed map of PolicyParams; fields are protected so subclasses can fill them directly.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMDM {
    protected String policyName;
    protected int priority;
    protected String oocRelevance;
    protected String deviceSettings;
    /**
     * policyTag and the tag list start non-null and have getters but no setters, so only
     * subclasses or code in this package change them.
     */
    protected String policyTag = "";
    protected List<String> policyTagList = new ArrayList<String>();
    public Map<String, PolicyParams> policyParamsMap = new HashMap<String, PolicyParams>();

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getOocRelevance() {
        return oocRelevance;
    }

    public void setOocRelevance(String oocRelevance) {
        this.oocRelevance = oocRelevance;
    }

    public String getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(String deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    /**
     * Returns the live list, so callers' edits change this object.
     */
    public List<String> getPolicyTagList() {
        return policyTagList;
    }

    public String getPolicyTag() {
        return policyTag;
    }
}
