/*
 * Plain mutable holder for a tenant's gateway settings: a default gateway string, a
 * string-to-string map of regional gateways, a list of proxy strings and a file-share flag. It has
 * no serialization of its own. Each setter stores the reference it is given, and each getter
 * returns that same reference, so the caller and this object share one map or list.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.util.List;
import java.util.Map;

/**
 * This class represents gateways and gateway proxy servers configured for the
 * tenant/org.
 * 
 */
public class MaaS360DocsGateway {

	private String mDefaultMaaS360EnterpriseGateway;

	/**
	 * Null until the setter is called; nothing here creates an empty map by default.
	 */
	private Map<String, String> mRegionalMaaS360EnterpriseGateways;

	private List<String> mMaaS360GatewayProxyList;

	private boolean mIsGatewayFileShare;

	public String getDefaultMaaS360EnterpriseGateway() {
		return mDefaultMaaS360EnterpriseGateway;
	}

	public void setDefaultMaaS360EnterpriseGateway(
			String defaultMaaS360EnterpriseGateway) {
		this.mDefaultMaaS360EnterpriseGateway = defaultMaaS360EnterpriseGateway;
	}

	public Map<String, String> getRegionalMaaS360EnterpriseGateways() {
		return mRegionalMaaS360EnterpriseGateways;
	}

	public void setRegionalMaaS360EnterpriseGateways(
			Map<String, String> regionalMaaS360EnterpriseGateways) {
		// A map changed by the caller after this call also changes what the getter returns, since
		// no copy is made.
		this.mRegionalMaaS360EnterpriseGateways = regionalMaaS360EnterpriseGateways;
	}

	public List<String> getMaaS360GatewayProxyList() {
		return mMaaS360GatewayProxyList;
	}

	public void setMaaS360GatewayProxyList(
			List<String> maaS360GatewayProxyList) {
		this.mMaaS360GatewayProxyList = maaS360GatewayProxyList;
	}

	public boolean isGatewayFileShare() {
		return mIsGatewayFileShare;
	}

	public void setGatewayFileShare(boolean gatewayFileShare) {
		this.mIsGatewayFileShare = gatewayFileShare;
	}
}
