/*
 * Fills a BasePersona object's fields from an encrypted persona policy. parse decrypts the policy
 * file and hands it to populatePolicyObject, which reads the outer XML's PolicyName, PolicyVersion
 * and Base64 Data, then passes the decoded inner property list to parsePersonaPolicy. That method
 * walks the PolicyData payloads whose PayloadIdentifier the persona asked for and matches each
 * payload key by reflection to a declared field of the persona's class or its superclasses, either
 * by the field's own name or by its SerializedName value. The value then goes to that field's
 * setter. Entitlements and advanced configuration entries are lists of small dictionaries with
 * their own handlers, and those handlers end in the same setter call.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;
import com.zalrenex.maas360.android.apppolicy.models.BasePersona;
import com.zalrenex.secure.EncryptionInfo;

import java.io.ByteArrayInputStream;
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
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import unnamed.FileLogger;

public class MaaS360AppPolicyPersonaParser {
    private static final String TAG = MaaS360AppPolicyPersonaParser.class.getSimpleName();

    public static final String POLICY_NAME_FIELD_NAME = "policyName";
    public static final String POLICY_VERSION_FIELD_NAME = "policyVersion";

    /**
     * Runs the whole chain. The path is resolved under the app's files directory and decrypted
     * with the persona policy's encryption info, and the plain XML is then handed to
     * populatePolicyObject. Any decryption, I/O or XML failure propagates to the caller.
     */
    public static void parse(Context context, BasePersona personaObject) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException,
            SAXException {
        String filePath = "//appPolicy//persona_policy.xml";
        EncryptionInfo encrypInfo = MaaS360AppPolicyDataHelper.getPersonaPolicyEncryptionInfo();
        final String policyValue = MaaS360AppPolicyUtils.decryptAndGetFileData(
                context, filePath, encrypInfo);
        populatePolicyObject(personaObject, policyValue);
    }

    /**
     * Only the first PolicyName, PolicyVersion and Data elements are read, each from its first
     * child node. A missing or empty element throws NullPointerException, and a PolicyVersion that
     * is not a decimal integer throws NumberFormatException, before anything is set on the
     * persona.
     */
    public static void populatePolicyObject(BasePersona personaPolicy,
            final String policyXml) throws IOException,
            ParserConfigurationException, SAXException {
        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(new ByteArrayInputStream(policyXml
                .getBytes()));
        doc.getDocumentElement().normalize();

        Element elem = (Element) doc.getElementsByTagName("PolicyName")
                .item(0);
        String policyName = elem.getFirstChild().getNodeValue();
        elem = (Element) doc.getElementsByTagName("PolicyVersion").item(0);
        int policyVersion = Integer
                .parseInt(elem.getFirstChild().getNodeValue());
        elem = (Element) doc.getElementsByTagName("Data").item(0);
        String data = elem.getFirstChild().getNodeValue();
        // Name and version are stored before the payload parse, so they stay set even if
        // parsePersonaPolicy later throws.
        personaPolicy.setPolicyName(policyName);
        personaPolicy.setPolicyVersion(policyVersion);
        // The Data text is decoded from Base64 and read as UTF-8, and the result is the inner
        // policy that holds the payloads.
        parsePersonaPolicy(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"), personaPolicy,
                personaPolicy.getPayloadIdentifiersToParse());
    }

    /**
     * Does nothing when payloadIdentifiersToParse is null or empty, so a persona that names no
     * payloads gets no values from the payload list.
     */
    public static void parsePersonaPolicy(String policyXml, BasePersona personaPolicy,
            List<String> payloadIdentifiersToParse) throws IOException,
            ParserConfigurationException,
            SAXException {

        // checkAndReturnFieldName uses the alias map and the plain name set, and
        // invokeSetterMethod uses the name-to-Field map to learn the setter's parameter type.
        List<Field> declaredFields = new ArrayList<Field>();
        HashMap<String, String> fieldNameFromSerializeObject = new HashMap<String, String>();
        Set<String> declaredFieldName = new HashSet<String>();
        Map<String, Field> mapFields = new HashMap<String, Field>();
        Class<?> personaClass = personaPolicy.getClass();
        // Fields are gathered from the runtime class up through every superclass, so inherited
        // fields can be matched too; getDeclaredFields includes private fields.
        while (personaClass != null) {
            declaredFields.addAll(Arrays.asList(personaClass.getDeclaredFields()));
            personaClass = personaClass.getSuperclass();
        }

        if (payloadIdentifiersToParse != null && !payloadIdentifiersToParse.isEmpty()) {
            Set<Field> allFields = new HashSet<Field>(declaredFields);
            for (Field field : allFields) {
                // Initialising all field name to mapFields
                SerializedName annotation = field.getAnnotation(SerializedName.class);
                if (annotation != null && !TextUtils.isEmpty(annotation.value())) {
                    // An alias lets a payload key that differs from the Java field name still
                    // reach that field.
                    fieldNameFromSerializeObject.put(annotation.value(), field.getName());
                }
                declaredFieldName.add(field.getName());
                mapFields.put(field.getName(), field);
            }
            allFields.clear();
            NSDictionary rootNode = null;
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new ByteArrayInputStream(policyXml
                    .getBytes()));
            doc.getDocumentElement().normalize();
            // PropertyListParser failures are logged and swallowed. rootNode then stays null and no
            // field is set.
            try {

                FileLogger.info(TAG, "Loading Policy");
                // The root must be a dictionary; any other root type fails the cast and is logged
                // by the catch below.
                rootNode = (NSDictionary) PropertyListParser.parse(policyXml.getBytes());

                if (rootNode == null) {
                    FileLogger.error(TAG, "Persona Policy could not be parsed.");
                }
            } catch (Exception e) {
                FileLogger.error(TAG, e, "Error in parsing persona policy file");
            }
            if (rootNode != null) {
                // A PolicyData value that is not an array throws ClassCastException, which is
                // outside the try and propagates.
                NSArray policyData = (NSArray) rootNode.objectForKey("PolicyData");
                if (policyData != null) {
                    NSObject[] payLoadNodes = policyData.getArray();
                    if (payLoadNodes != null && payLoadNodes.length > 0) {
                        for (NSObject payLoadNodeValue : payLoadNodes) {
                            // Each PolicyData item is cast to NSDictionary. Any other item type
                            // throws ClassCastException out of this method.
                            NSDictionary payLoadDataNode = (NSDictionary) payLoadNodeValue;
                            // A PayloadIdentifier that is not a string throws ClassCastException
                            // out of the method.
                            NSString payLoadIdentifier =
                                    (NSString) payLoadDataNode.objectForKey("PayloadIdentifier");
                            // When several requested payloads set the same field, the later
                            // payload's value is the one left on the persona.
                            if (payLoadIdentifier == null
                                    || !payloadIdentifiersToParse.contains(payLoadIdentifier.getContent())) {
                                continue;
                            }
                            FileLogger.info(TAG, new String[] {
                                    "Starting to parse payload with identifier : "
                                            + payLoadIdentifier.getContent()
                            });

                            // Every key of the payload, PayloadIdentifier included, is tried as a
                            // field name; keys that match no field are ignored.
                            for (String key : payLoadDataNode.allKeys()) {
                                if ("Entitlements".equals(key)) {
                                    // handle entitlements
                                    NSArray entitlementsNode = (NSArray) payLoadDataNode
                                            .objectForKey("Entitlements");
                                    if (entitlementsNode != null) {
                                        handleEntitlements(personaPolicy, mapFields,
                                                declaredFieldName,
                                                fieldNameFromSerializeObject,
                                                entitlementsNode.getArray());
                                    }
                                } else if ("advancedConfigurationDetailsSettings".equals(key)) {
                                    // handle adavnced config details
                                    NSArray advancedConfigDetails = (NSArray) payLoadDataNode
                                            .objectForKey("advancedConfigurationDetailsSettings");
                                    if (advancedConfigDetails != null) {
                                        handleAdvancedConfigDetails(personaPolicy, mapFields,
                                                declaredFieldName,
                                                fieldNameFromSerializeObject,
                                                advancedConfigDetails.getArray());
                                    }
                                } else {
                                    // A direct field name takes precedence over an annotation
                                    // alias.
                                    String field = checkAndReturnFieldName(declaredFieldName,
                                            fieldNameFromSerializeObject, key);
                                    if (field != null) {
                                        NSObject value = payLoadDataNode.objectForKey(key);
                                        Object dynamicValue;
                                        // An array becomes a List of trimmed strings and booleans.
                                        // Any other value is passed on as toJavaObject() returns it,
                                        // so the setter's parameter type must accept it.
                                        if (value instanceof NSArray) {
                                            dynamicValue = handleArrayValues(value);
                                        } else {
                                            dynamicValue = value.toJavaObject();
                                        }
                                        invokeSetterMethod(personaPolicy, mapFields, field, dynamicValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Each entry's ns string names the target field and its enabled number gives the flag. A
     * missing enabled sets false, and a missing ns or unmatched name skips the entry. For example,
     * an entry with ns "someFlag" and enabled true calls setSomeFlag(true). That call works only
     * if the field is boolean or Boolean; other types fail inside invoke and are logged.
     */
    private static void handleEntitlements(Object personaPolicy,
            Map<String, Field> mapFields, Set<String> declaredFieldName,
            Map<String, String> fieldNameFromSerializeObject,
            NSObject[] entitleNodes) {
        if (entitleNodes != null) {
            for (final NSObject entitlementNode : entitleNodes) {
                // A non-dictionary entry throws ClassCastException out to parsePersonaPolicy.
                NSDictionary entitlenode = (NSDictionary) entitlementNode;
                NSNumber entitleStatus = (NSNumber) entitlenode.objectForKey("enabled");
                NSString namespace = (NSString) entitlenode.objectForKey("ns");
                String field = null;
                if (namespace != null) {
                    field = checkAndReturnFieldName(declaredFieldName,
                            fieldNameFromSerializeObject, namespace.getContent());
                }
                if (field != null) {
                    invokeSetterMethod(personaPolicy, mapFields, field,
                            entitleStatus == null ? false : entitleStatus.boolValue());
                }
            }
        }
    }

    /**
     * Each entry's name string selects the field, and its value string is passed as a String.
     * invokeSetterMethod converts it only for int fields. For example, an entry with name
     * "timeout" and value "30" on an int field timeout calls setTimeout(30).
     */
    private static void handleAdvancedConfigDetails(Object personaPolicy,
            Map<String, Field> mapFields, Set<String> declaredFieldName,
            Map<String, String> fieldNameFromSerializeObject,
            NSObject[] advancedConfigurationNode) {
        if (advancedConfigurationNode != null) {
            for (NSObject policyValue : advancedConfigurationNode) {
                NSDictionary policyNode = (NSDictionary) policyValue;
                NSString nameNode = (NSString) policyNode.objectForKey("name");
                NSString valueNode = (NSString) policyNode.objectForKey("value");
                String field = null;
                if (nameNode != null) {
                    field = checkAndReturnFieldName(declaredFieldName,
                            fieldNameFromSerializeObject, nameNode.getContent());
                }
                if (field != null) {
                    invokeSetterMethod(personaPolicy, mapFields, field, valueNode.getContent());
                }
            }
        }
    }

    /**
     * Returns the payload key itself if a field has that exact name, else the field name mapped
     * from a SerializedName alias, else null. For example, key "x" with a field named x returns
     * "x" even if another field carries the alias "x".
     */
    private static String checkAndReturnFieldName(Set<String> persnaFields,
            Map<String, String> serializedFiledNames, String field) {

        String fieldName = null;
        if (persnaFields.contains(field)) {
            fieldName = field;
        } else if (serializedFiledNames.keySet().contains(field)) {
            fieldName = serializedFiledNames.get(field);
        }
        return fieldName;
    }

    /**
     * Keeps trimmed non-blank strings and boolean numbers and drops every other element, so ["  a
     * ", " ", true, 7] gives [a, true]. The list mixes types, so the target field must be typed as
     * a List or a supertype for the setter lookup and call to succeed.
     */
    private static Object handleArrayValues(NSObject field) {
        Object dynamicValue;
        NSArray keyValueArray = (NSArray) field;
        List<Object> values = new ArrayList<Object>();
        for (NSObject key : keyValueArray.getArray()) {
            if (key instanceof NSString) {
                if (!TextUtils.isEmpty(((NSString) key).getContent().trim()))
                    values.add(((NSString) key).getContent().trim());
            } else if (key instanceof NSNumber && ((NSNumber) key).isBoolean()) {
                values.add(((NSNumber) key).boolValue());
            }
        }
        dynamicValue = values;
        return dynamicValue;
    }

    /**
     * Looks for a method named by getSetterName whose single parameter type is exactly the field's
     * declared type, searching the object's class first and then each superclass; a setter taking
     * any other type is not found. A missing setter or a failed call is logged rather than thrown,
     * leaving the field unchanged.
     */
    private static final void invokeSetterMethod(final Object object, Map<String, Field> mapField,
            final String field, final Object fieldValue) {
        Class<?> clazz = object.getClass();
        Method thisMethod = null;
        Field lclField = mapField.get(field);
        while (clazz != null) {
            try {
                thisMethod = clazz.getDeclaredMethod(
                        MaaS360AppPolicyUtils.getSetterName(field), lclField.getType());
                break;
            } catch (NoSuchMethodException e) {

                clazz = clazz.getSuperclass();
                continue;
            }
        }
        Object lclObj = fieldValue;
        // For an int field, a String such as "30" is parsed to 30. An unparseable string is logged
        // and passed on unchanged, so the invoke below then fails and is logged as well.
        if (lclField.getType().equals(int.class) && lclObj instanceof String) {

            try {
                lclObj = Integer.valueOf((String) lclObj);
            } catch (NumberFormatException ex) {
                FileLogger.error(TAG, "Invalid number encountered while parsing " + field
                        + "for value " + lclObj.toString());
            }
        }
        if (thisMethod != null) {
            try {
                thisMethod.invoke(object, lclObj);
            } catch (Exception e) {
                FileLogger.error(TAG, e);
            }
        } else {
            FileLogger.error(TAG, " Field missing setter : ", field);
        }
    }
}
