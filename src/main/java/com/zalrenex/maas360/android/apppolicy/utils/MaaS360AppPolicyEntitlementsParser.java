/*
 * Turns the decrypted entitlements file, a JSON array of objects with "ns" and "isEnabled", into
 * boolean setter calls on a BaseEntitlements object. parse(Context, ...) decrypts the file with
 * the static info from the data helper, then decodeEntitlements builds a namespace-to-boolean map.
 * parseEntitlements then matches each @SerializedName value on the object's fields, across its
 * class hierarchy, to a namespace and calls that field's setter by reflection. Annotated fields
 * whose namespace is absent are set to false.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;
import com.zalrenex.maas360.android.apppolicy.models.BaseEntitlements;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileLogger;

public class MaaS360AppPolicyEntitlementsParser {

	private static final String TAG = MaaS360AppPolicyEntitlementsParser.class.getSimpleName();

	public static void parse(Context context, BaseEntitlements entitlements)
			throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

        String fileData = MaaS360AppPolicyUtils.decryptAndGetFileData(context,"//appPolicy//entitlements.txt",
                MaaS360AppPolicyDataHelper.getEntitlementsEncryptionInfo());
		parse(entitlements,fileData);

	}
    public static void parse(BaseEntitlements entitlements,String fileData)
    {
        Map<String,Boolean> entitlementMap = decodeEntitlements(fileData);
        parseEntitlements(entitlements,entitlementMap);

    }

	/**
     * Gets a Map of Namespaces and their entitlement value (true/false) from entitlement file data.
     * @return Map of Namespaces and their entitlement value
     */
	public static Map<String,Boolean> decodeEntitlements(String fileData) {

		// Null or empty input gives an empty map. Entries are put one element at a time, so bad
		// JSON keeps those decoded before the error: [{"ns":"a","isEnabled":true},{"ns":"b"}]
		// yields {a=true} and logs an error. A repeated namespace keeps its last value.
		Map<String,Boolean> entitlementMap = new HashMap<String,Boolean>();
        if(!TextUtils.isEmpty(fileData)) {
            try {

                JSONArray features = new JSONArray(fileData);
                for (int index = 0; index < features.length(); index++) {

                    JSONObject feature = features.getJSONObject(index);
                    String namespace = feature.getString("ns");
                    boolean isEntitled = feature.getBoolean("isEnabled");
                    entitlementMap.put(namespace,isEntitled);
                }
            } catch (JSONException e) {
                FileLogger.error(TAG, e, "Failed decoding entitlement list " + fileData);
            }
        }

		return entitlementMap;
	}


    public static void parseEntitlements(BaseEntitlements entitlements, Map<String,Boolean> entitlementMap){
        Map<String,String> entitlementToField = new HashMap<String, String>();
        Map<String,Field> fieldNameToField = new HashMap<String, Field>();
        List<Field> fields = new ArrayList<Field>();
        Class<?> classObj = entitlements.getClass();
        // Walks from the runtime class up to Object, collecting declared fields of every access
        // level.
        while(classObj != null) {
            fields.addAll(Arrays.asList(classObj.getDeclaredFields()));
            classObj = classObj.getSuperclass();
        }
        // Look for annotations
        Set<Field> fieldSet = new HashSet<Field>(fields);
        for(Field field : fieldSet) {
            SerializedName annotation = field.getAnnotation(SerializedName.class);
            if(annotation != null && !TextUtils.isEmpty(annotation.value())) {
                // Maps namespace to field name; fields without the annotation or with an empty
                // value are recorded by name only and never set.
                entitlementToField.put(annotation.value(), field.getName());
            }
            fieldNameToField.put(field.getName(), field);
        }
        fieldSet.clear();

        for(String key : entitlementToField.keySet()) {
            Boolean isEnabled = entitlementMap.get(key);
            // A namespace missing from the file disables the feature rather than leaving the field
            // unchanged.
            if(isEnabled == null) {
                isEnabled = Boolean.FALSE;
            }

            String keyValue = entitlementToField.get(key);
            Field f = fieldNameToField.get(keyValue);
            // The setter must take exactly the field's type; for a primitive boolean field,
            // reflection unboxes the Boolean argument.
            Method m = getMethod(f, entitlements);
            if(m == null) {
                FileLogger.error(TAG, "Method not found for field " + f);
            } else {
                try {
                    m.invoke(entitlements, isEnabled);
                } catch (Exception e) {
                    // A failing setter is logged and the loop continues with the remaining fields.
                    FileLogger.info(TAG, e, "Exception occured while invoking setter for field " +  f);
                }
            }
        }

    }
	/**
	 * Searches from the runtime class upward for a declared method named by getSetterName, with
	 * the field's type as its only parameter. The first class that declares it wins; returns null
	 * if none does.
	 */
	private static Method getMethod(Field f, BaseEntitlements entitlements) {
		Class<?> classObj = entitlements.getClass();
		Method method = null;
		while(classObj != null) {
			try {
				method = classObj.getDeclaredMethod(MaaS360AppPolicyUtils.getSetterName(f.getName()), f.getType());
				break;
			} catch (NoSuchMethodException e) {
				// Not declared here; try the superclass
			}
			classObj = classObj.getSuperclass();
		}
		return method;
	}



}
