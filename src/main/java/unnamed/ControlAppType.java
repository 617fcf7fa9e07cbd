/*
 * Enumerates the package names of the control app variants and answers lookups on them.
 * fromPackage and isOpPackage compare case-insensitively, while isSamsungPackage and
 * toStandardPackage compare exactly. toStandardPackage maps each Samsung variant to the plain
 * variant of the same family, so the OP one maps to the OP one.
 */
package unnamed;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum ControlAppType {
	STANDARD("com.zalrenex.maas360.android.control"),
	LG("com.zalrenex.maas360.android.control.lg"),
	SAMSUNG("com.zalrenex.maas360.android.control.samsung"),
	AMAZON("com.zalrenex.maas360.android.control.kindle"),
	STANDARD_OP("com.zalrenex.maas360.android.control.mop"),
	LG_OP("com.zalrenex.maas360.android.control.mop.lg"),
	SAMSUNG_OP("com.zalrenex.maas360.android.control.mop.samsung"),
	AMAZON_OP("com.zalrenex.maas360.android.control.mop.kindle"),
	IROBOT("com.zalrenex.maas360.android.control.irobot"),
	DPC("com.zalrenex.maas360.android.control.dpc");
	
	/**
	 * Returned as-is by getOpTypes, so a caller that changes the list also changes what
	 * isOpPackage accepts.
	 */
	static ArrayList<ControlAppType> opTypes = new ArrayList<ControlAppType>();
	static {
		opTypes.add(STANDARD_OP);
		opTypes.add(LG_OP);
		opTypes.add(SAMSUNG_OP);
		opTypes.add(AMAZON_OP);
	}
	static ArrayList<ControlAppType> standardTypes = new ArrayList<ControlAppType>();
	static {
		standardTypes.add(STANDARD);
		standardTypes.add(LG);
		standardTypes.add(SAMSUNG);
		standardTypes.add(AMAZON);
	}
	public String packageName;
	
	private ControlAppType(String packageName) {
		this.packageName = packageName;
	}
	
	public static List<ControlAppType> getOpTypes() {
		return opTypes;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public static boolean isOpPackage(String packageName) {
		boolean opPkg = false;
		// Only the four OP variants match; IROBOT and DPC are not counted.
		for(ControlAppType controlAppType : getOpTypes()) {
			if(controlAppType.getPackageName().equalsIgnoreCase(packageName)) {
				opPkg = true;
				break;
			}
		}
		return opPkg;
	}
	
	public static boolean isKnownPackage(String packageName) {
		return fromPackage(packageName) != null;
	}
	
	public static ControlAppType fromPackage(String packageName) {
		ControlAppType appType = null;
		// Searches every constant, so IROBOT and DPC are known packages too; a null name matches
		// nothing and yields null.
		for(ControlAppType controlAppType : values()) {
			if(controlAppType.getPackageName().equalsIgnoreCase(packageName)) {
				appType = controlAppType;
				break;
			}
		}
		return appType;
	}
	
	public static boolean isSamsungPackage(String packageName) {
		// Exact, case-sensitive match against the two Samsung variants only.
		return SAMSUNG.getPackageName().equals(packageName) || 
				SAMSUNG_OP.getPackageName().equals(packageName);
	}
	
	public static String toStandardPackage(String samsungPackage) {
		String standardPackage = null;
		if(SAMSUNG.getPackageName().equals(samsungPackage)) {
			standardPackage = STANDARD.getPackageName();
		} else if(SAMSUNG_OP.getPackageName().equals(samsungPackage)){
			standardPackage = STANDARD_OP.getPackageName();
		} else {
			// Any other name, null included, is logged and null is returned.
			FileLogger.error(MaaS360AppUtils.getTag(), "Unknown Samsung App ", samsungPackage);
		}
		return standardPackage;
	}

}
