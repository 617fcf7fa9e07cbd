/*
 * Sets policyTag to KIOSK_POLICY_TAG after the BaseMDM constructor runs, then appends all three
 * tag constants in order to the inherited policyTagList, which must already exist.
 */
package com.zalrenex.maas360.android.apppolicy.models;

public class KioskMDM extends BaseMDM {

	public static final String KIOSK_POLICY_TAG = "Kiosk Mode Policy";

	public static final String BOOKMARK_POLICY_TAG = "Bookmark Settings";

	public static final String ANDROID_WORK_POLICY_TAG = "Android Work Policy";

	public KioskMDM() {
		super();
		policyTag = KioskMDM.KIOSK_POLICY_TAG;
		policyTagList.add(KioskMDM.KIOSK_POLICY_TAG);
		policyTagList.add(KioskMDM.BOOKMARK_POLICY_TAG);
		policyTagList.add(KioskMDM.ANDROID_WORK_POLICY_TAG);	
	}
  
}
