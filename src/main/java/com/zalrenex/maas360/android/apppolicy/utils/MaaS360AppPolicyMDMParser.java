/*
 * Reads the decrypted MDM policy XML and fills a BaseMDM with the attributes and parameters of the
 * policies it asks for. parse(Context, ...) decrypts the file with the static MDM encryption info
 * and passes the stream to parse(BaseMDM, InputStream). That method returns early without a
 * Policies element and otherwise visits each Policy element whose name is in getPolicyTagList.
 * Attributes are copied only for the name equal to getPolicyTag, while parameters are stored per
 * name in policyParamsMap for every listed policy.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.models.BaseMDM;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.FileLogger;

public class MaaS360AppPolicyMDMParser {

	private static final String TAG = MaaS360AppPolicyMDMParser.class.getSimpleName();

	public static void parse(Context context, BaseMDM policy) throws IOException, InvalidKeyException,
	NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {

		InputStream fileStream = MaaS360AppPolicyUtils
				.decryptAndGetFileStream(context, "//appPolicy//mdm_policy.xml",MaaS360AppPolicyDataHelper.getMDMPolicyEncryptionInfo());
		parse(policy, fileStream);
	}

	public static void parse(BaseMDM policy, InputStream in) {
		try {
			Document doc = XMLElement.parseXML(in);

			// Check if the document contains any policies.
			NodeList policiesRoot = doc.getElementsByTagName("Policies");
			// This only checks that a Policies element exists; the Policy lookup below searches
			// the whole document, not just under it.
			if (policiesRoot.getLength() <= 0 || policiesRoot.item(0) == null) {
				return;
			}

			// Get all the policy nodes of the document.
			NodeList childNodes = doc.getElementsByTagName("Policy");
			for (int count = 0 ; count < childNodes.getLength(); count++) {
				Node item = childNodes.item(count);

				// Check if the node has a name attribute
				Node attributeName = item.getAttributes().getNamedItem("name");
				if (attributeName == null) {
					continue;
				}

				String name = attributeName.getTextContent();
				if (name != null) {
					// Skip the policy if it is not in the policy list.
					if(!policy.getPolicyTagList().contains(name)) {
						continue;
					}
					parsePolicyNode(policy, item, name);
				}
			}
		} catch (Exception e) {
			// Any error, including a non-numeric priority, stops the loop; policies handled before
			// it stay applied to the object.
			FileLogger.error(TAG, e,"Error parsing policies");
		}
	}

	private static void parsePolicyNode(BaseMDM policy, Node item, String name) {
		if(name.equals(policy.getPolicyTag())) {
			// Defaults used when the attributes are absent: priority 1000 and empty strings.
			int priority = 1000;
			String oocRelevance = "";
			String deviceSetting = "";

			NamedNodeMap attribute = item.getAttributes();
			Node priorityTextNode = attribute.getNamedItem("priority");
			Node OOCTextNode = attribute.getNamedItem("oocRelevance");
			Node deviceSettingsTextNode = attribute.getNamedItem("deviceSettings");

			// Extract the priority and OOC relevance attributes.
			if (priorityTextNode != null) {
				// A non-numeric value throws NumberFormatException, which reaches the catch in
				// parse and skips all later policies.
				priority = Integer.valueOf(priorityTextNode.getTextContent());
			}
			if (OOCTextNode != null) {
				oocRelevance = OOCTextNode.getTextContent();
			}


			if (deviceSettingsTextNode != null) {
				deviceSetting = deviceSettingsTextNode.getTextContent();
				// For names isSetting recognizes, "false" becomes "true"; other values pass
				// through unchanged, and an absent attribute stays "".
				if(deviceSetting.equals("false") && isSetting(name)) {
					deviceSetting = "true";
				}
			}


			// Update the parent class fields.
			policy.setPriority(priority);
			policy.setPolicyName(name);
			policy.setOocRelevance(oocRelevance);
			policy.setDeviceSettings(deviceSetting);
		}

		// Extract parameters in the policy node.
		if (item.getNodeType() == Node.ELEMENT_NODE) {
			Element elem = (Element) item;
			// Matches Param elements at any depth under this policy. A repeated policy name
			// replaces the earlier entry in the map.
			NodeList params = elem.getElementsByTagName("Param");
			if (params != null) {
				PolicyParams policyParams = PolicyParams.getPolicyParams(params);
				policy.policyParamsMap.put(name, policyParams);
			} else {
				FileLogger.debug(TAG, "No params found for policy ", name);
			}
		}
	}
    /**
     * Exact, case-sensitive match against a fixed list of policy names.
     */
    public static boolean isSetting(String policyName) {
        return policyName.equals("Exchange Active Sync") ||
                policyName.equals("Generic Email Policy") ||
                policyName.equals("Enterprise DLP policy") ||
                policyName.equals("VPN Profiles") ||
                policyName.equals("Proxy Policy") ||
                policyName.equals("Wifi Profile Policy") ||
                policyName.equals("APN Policy") ||
                policyName.equals("Bookmark Settings") ||
                policyName.equals("Wallpapers") ||
                policyName.equals("KNOX ActiveSync") ||
                policyName.equals("KNOX Setup Policy") ||
                "Android Work Policy".equals(policyName);
    }

}
