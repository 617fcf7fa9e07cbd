/*
 * getPolicyParams builds an instance from a list of param elements, sorting each into one of three
 * name-keyed maps by its key attribute. The getters then read those maps with typed conversions
 * and defaults. The maps are null until getPolicyParams or the setters fill them, so the lookup
 * getters throw NullPointerException on a freshly constructed instance. Every parameter object
 * created here keeps a reference to the PolicyParams it belongs to.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.FileLogger;

/**
 * PolicyParams Holds params of various types within a policy configuration. Single Params - These can hold just one value
 * and hence will be represented by a key and value pair List Params - These can hold single or multi values in a list.
 * Hence will use a list as a data structure Map Params - These can hold multi key-value pairs. Hence a map will be used
 */

public class PolicyParams extends XMLElement {

    private static final long serialVersionUID = -3588324174645189360L;
    private static final String loggerName = PolicyParams.class.getSimpleName();
    private Map<String, PolicyParams$MapParam> mapParams;
    private Map<String, PolicyParams$ListParam> listParams;
    private Map<String, PolicyParams$SingleParam> singleValueParams;

    /**
     * These codes are also the values getParamDisplayText accepts; map params carry no display
     * text, so passing 3 there returns "".
     */
    private static final int PARAM_TYPE_SINGLE = 1;
    private static final int PARAM_TYPE_LIST = 2;
    private static final int PARAM_TYPE_SERVERMAP = 3;

    /**
     * An unknown name throws NullPointerException inside the try, which is logged and turned into
     * "". A known param whose displayText attribute was absent returns null.
     */
    public String getParamDisplayText(String paramName, int type) {
        try {
            if (type == PARAM_TYPE_SINGLE) {
                return singleValueParams.get(paramName).displayText;
            } else if (type == PARAM_TYPE_LIST) {
                return listParams.get(paramName).displayText;
            }
        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }
        return "";
    }

    /**
     * Returns the value stored under key in the named map param. An unknown param name gives "",
     * while an unknown key in a known param gives null.
     */
    public String getMapParamDisplayText(String paramName, String key) {
        try {
            PolicyParams$MapParam map = mapParams.get(paramName);
            if (map != null) {
                return map.paramMap.get(key);
            }
        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }
        return "";
    }

    public Map<String, PolicyParams$MapParam> getMapParams() {
        return mapParams;
    }

    public void setMapParams(Map<String, PolicyParams$MapParam> mapParams) {
        this.mapParams = mapParams;
    }

    public Map<String, PolicyParams$ListParam> getListParams() {
        return listParams;
    }

    public void setListParams(Map<String, PolicyParams$ListParam> listParams) {
        this.listParams = listParams;
    }

    public Map<String, PolicyParams$SingleParam> getSingleValueParams() {
        return singleValueParams;
    }

    public void setSingleValueParams(Map<String, PolicyParams$SingleParam> singleValueParams) {
        this.singleValueParams = singleValueParams;
    }

    @Override
    public Element toXMLElement(Document paramDOcument) {
        return null;
    }

    public PolicyParams$ListParam getListValues(String key) {
        return listParams.get(key);
    }

    public PolicyParams$MapParam getMapValues(String key) {
        return mapParams.get(key);
    }

    public PolicyParams$SingleParam getSingleValue(String key) {
        return singleValueParams.get(key);
    }

    /**
     * A stored param whose value is null yields defaultVal; any value other than "true" in any
     * case yields false.
     */
    public boolean getBoolSingleValue(String key, boolean defaultVal) {
        PolicyParams$SingleParam singleValueParam = getSingleValue(key);
        return (singleValueParam != null) ? singleValueParam.getBoolValue(defaultVal) : defaultVal;
    }

    /**
     * defaultVal is used only when the key is absent; a present but non-numeric value returns -1
     * from getIntValue instead.
     */
    public int getIntSingleValue(String key, int defaultVal) {
        PolicyParams$SingleParam singleValueParam = getSingleValue(key);
        return (singleValueParam != null) ? singleValueParam.getIntValue() : defaultVal;
    }

    public String getStringSingleValue(String key, String defaultVal) {
        PolicyParams$SingleParam singleValueParam = getSingleValue(key);
        return (singleValueParam != null) ? singleValueParam.paramValue : defaultVal;
    }

    /**
     * The stored string is compared case-sensitively with each constant's getValue(). No match, an
     * absent key, or a clazz that is not an enum gives defaultVal; in the last case
     * getEnumConstants returns null and the loop's exception is swallowed.
     */
    public <T extends PolicyParams$ValuedEnum> T getEnumSingleValue(String key, Class<T> clazz, T defaultVal) {
        PolicyParams$SingleParam singleValueParam = getSingleValue(key);
        if (singleValueParam != null) {
            try {
                T[] enumConstants = clazz.getEnumConstants();
                for (T enumConstant : enumConstants) {
                    if (enumConstant.getValue().equals(singleValueParam.paramValue)) {
                        return enumConstant;
                    }
                }
            } catch (Exception e) {
            }
        }
        return defaultVal;
    }

    /**
     * Returns a copy, so changes by the caller do not touch the stored list; an absent key gives a
     * new empty list.
     */
    public List<String> getStringListValues(String key) {
        PolicyParams$ListParam listParam = getListValues(key);
        return (listParam != null) ? new ArrayList<String>(listParam.paramValues)
                : new ArrayList<String>();
    }

    /**
     * No key attribute or an empty key makes a single param, key "0" appends to a list param, and
     * any other key adds a map entry. For example, two elements with name="hosts" key="0" and
     * texts a and b give list hosts = [a, b]. An element with name="ports" key="http" and text 80
     * gives map ports = {http: 80}. Non-element nodes are skipped, and a missing name attribute
     * files the param under "".
     */
    public static PolicyParams getPolicyParams(NodeList paramNodeList) {
        Map<String, PolicyParams$MapParam> mapParamDefinition = new HashMap<String, PolicyParams$MapParam>();
        Map<String, PolicyParams$ListParam> listParamDefinition = new HashMap<String, PolicyParams$ListParam>();
        Map<String, PolicyParams$SingleParam> singleValueParamDefinition =
                new HashMap<String, PolicyParams$SingleParam>();

        PolicyParams mwParams = new PolicyParams();
        for (int i = 0; i < paramNodeList.getLength(); i++) {
            Node paramNode = paramNodeList.item(i);
            if (paramNode != null && paramNode.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap paramAttrs = paramNode.getAttributes();
                if (paramAttrs != null) {
                    Node paramName = paramAttrs.getNamedItem("name");
                    Node paramKey = paramAttrs.getNamedItem("key");
                    // getTextContent joins the text of all descendants, so nested markup is
                    // flattened into the value.
                    String paramVal = paramNode.getTextContent();
                    String pName = "";

                    String pKey = "";
                    if (paramName != null) {
                        pName = paramName.getTextContent();
                    }

                    int paramType = PARAM_TYPE_SINGLE;
                    if (paramKey != null) {
                        pKey = paramKey.getTextContent();
                        if (!TextUtils.isEmpty(pKey) && pKey.equals("0")) {
                            paramType = PARAM_TYPE_LIST;
                        } else if (!TextUtils.isEmpty(pKey)) {
                            paramType = PARAM_TYPE_SERVERMAP;
                        }
                    }
                    if (paramType == PARAM_TYPE_SINGLE) {
                        PolicyParams$SingleParam currentParam = new PolicyParams$SingleParam(mwParams);
                        currentParam.paramName = pName;
                        currentParam.paramValue = paramVal;
                        Node effectiveOnNode = paramAttrs.getNamedItem("displayText");
                        if (effectiveOnNode != null) {
                            currentParam.displayText = effectiveOnNode.getTextContent();
                        }
                        // A repeated single param name replaces the earlier one.
                        singleValueParamDefinition.put(pName, currentParam);
                    } else if (paramType == PARAM_TYPE_LIST) {
                        PolicyParams$ListParam currentParam = listParamDefinition.get(pName);
                        if (currentParam == null) {
                            currentParam = new PolicyParams$ListParam(mwParams);
                        }
                        // A list keeps the last displayText seen across its elements.
                        Node displayText = paramAttrs.getNamedItem("displayText");
                        if (displayText != null) {
                            currentParam.displayText = displayText.getTextContent();
                        }
                        currentParam.paramValues.add(paramVal);
                        currentParam.paramName = pName;
                        listParamDefinition.put(pName, currentParam);
                    } else if (paramType == PARAM_TYPE_SERVERMAP) {
                        PolicyParams$MapParam currentParam = mapParamDefinition.get(pName);
                        if (currentParam == null) {
                            currentParam = new PolicyParams$MapParam(mwParams);
                        }
                        // Map params ignore displayText, and a repeated key within one name
                        // overwrites the earlier value.
                        currentParam.paramMap.put(pKey, paramVal);
                        mapParamDefinition.put(pName, currentParam);
                    }
                }
            }
        }
        mwParams.setListParams(listParamDefinition);
        mwParams.setSingleValueParams(singleValueParamDefinition);
        mwParams.setMapParams(mapParamDefinition);
        return mwParams;
    }
}
