/*
 * Builds a PIM app policy from parsed entitlements and persona data. populatePolicy first resets
 * every field through initialize, runs each required parser, passes the models and success flags
 * to the base class, and copies persona settings into fields only when the persona parse
 * succeeded. Comma-separated wildcard intranet lists are compiled into case-insensitive regex
 * patterns, which isIntranetUrl applies to a URL's host. equals and hashCode cover the same
 * fields, turning pattern lists into string keys because Pattern has no value equality.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.models.PIMEntitlements;
import com.zalrenex.maas360.android.apppolicy.models.PIMMDM;
import com.zalrenex.maas360.android.apppolicy.models.PIMPersona;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyEntitlementsParser;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyMDMParser;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyPersonaParser;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import unnamed.FileLogger;
import unnamed.SdkApi;
import unnamed.SdkNotActivatedException;

public class MaaS360PIMPolicy extends MaaS360BasePolicy {

	private static final String TAG = MaaS360PIMPolicy.class.getSimpleName();

	private boolean restrictNotificationsForNewEmailsAndCalendarInvites;
	/**
	 * Every timeout is -1 after initialize and stays -1 until a successfully parsed persona
	 * supplies a value.
	 */
	private int easFirstConnectionTimeOut;
	private int easInitialFolderSyncTimeOut;
	private int easSendMailTimeOut;
	private int easDefaultMailOpsTimeOut;
	private int ewsFirstConnectionTimeOut;
	private int ewsDefaultMailOpsTimeOut;
	private boolean restrictNotificationsForEventAndTaskReminders;
	private boolean showEmailsAsConversations;
	private boolean useExchangeWebServices;
	private boolean useAutodiscover;
	private String ewsServer;
	private boolean isAppAnalyticsEnabled;
	private List<String> mAllowedDomains;
	private boolean isSecureChatEnabled;
	/**
	 * Filled by loadIntranetList, which returns a list even for null input, so both lists are
	 * non-null after initialize or populatePolicy.
	 */
	private List<Pattern> intranetAllowedList;
	private List<Pattern> intranetBlockedList;
	private boolean isExternalLinksInNativeBrowserAllowed ;

	/**
	 * initialize reads SdkApi.getPolicy(), so construction fails with SdkNotActivatedException in
	 * the same cases that call does.
	 */
	public MaaS360PIMPolicy() throws SdkNotActivatedException {
		FileLogger.info(TAG, "Constructor");
		initialize();
	}

	@Override
	public void populatePolicy(Context context) throws FileNotFoundException,
			SdkNotActivatedException {
		FileLogger.debug(TAG, "Populating policy");
		// Resetting first means fields this run does not overwrite hold defaults rather than
		// values left from an earlier call.
		initialize();

		boolean isEntitlementsParsed = false;
		boolean isPersonaPolicyParsed = false;
		boolean isMDMPolicyParsed = false;

		PIMEntitlements pimEntitlements = new PIMEntitlements();
		PIMPersona pimPersona = new PIMPersona();
		PIMMDM pimMDMPolicy = new PIMMDM();

		try {
			// The success flag is set even when parsing is skipped, so a skipped parser counts as
			// parsed with a freshly constructed model. Only FileNotFoundException escapes; any
			// other exception is logged and leaves the flag false.
			if (isEntitlementsParsingRequired())
				MaaS360AppPolicyEntitlementsParser.parse(context,
						pimEntitlements);
			isEntitlementsParsed = true;
			FileLogger.debug(TAG, "PIM entitlements parsed");
		} catch (FileNotFoundException fnfe) {
			FileLogger.warn(TAG, fnfe.toString());
			throw fnfe;
		} catch (Exception e) {
			FileLogger.error(TAG, e, "Exception while parsing PIM entitlements");
		}

		try {
			if (isPersonaParsingRequired())
				MaaS360AppPolicyPersonaParser.parse(context, pimPersona);
			isPersonaPolicyParsed = true;
			FileLogger.debug(TAG, "PIM persona parsed");
		} catch (FileNotFoundException fnfe) {
			FileLogger.warn(TAG, fnfe.toString());
			throw fnfe;
		} catch (Exception e) {
			FileLogger.error(TAG, e, "Exception while parsing PIM persona");
		}

		try {
			// isMDMParsingRequired returns false here, so the MDM model stays empty while
			// isMDMPolicyParsed still becomes true.
			if (isMDMParsingRequired())
				MaaS360AppPolicyMDMParser.parse(context, pimMDMPolicy);
			isMDMPolicyParsed = true;
			FileLogger.debug(TAG, "PIM MDM parsed");
		} catch (FileNotFoundException fnfe) {
			FileLogger.warn(TAG, fnfe.toString());
			throw fnfe;
		} catch (Exception e) {
			FileLogger.error(TAG, e, "Exception while parsing PIM MDM");
		}

		// The base class receives all three models and flags before this class reads the persona,
		// so its own fields are set by the time this method returns.
		super.populatePolicy(pimEntitlements, pimPersona, pimMDMPolicy,
				isEntitlementsParsed, isPersonaPolicyParsed, isMDMPolicyParsed);

		// On a failed persona parse every field below keeps its initialize default, including
		// empty intranet lists, so isIntranetUrl then returns false for any URL.
		if (isPersonaPolicyParsed) {
			restrictNotificationsForNewEmailsAndCalendarInvites = pimPersona
					.isRestrictNotificationsForNewEmailsAndCalendarInvites();
			restrictNotificationsForEventAndTaskReminders = pimPersona
					.isRestrictNotificationsForEventAndTaskReminders();
			showEmailsAsConversations = pimPersona.isShowEmailsAsConversations();
			isExternalLinksInNativeBrowserAllowed = pimPersona.isExternalLinksInNativeBrowserAllowed();
			
			useExchangeWebServices = pimPersona.isUseExchangeWebServices();
			useAutodiscover = pimPersona.isUseAutodiscover();
			ewsServer = pimPersona.getEwsServer();
			mAllowedDomains = pimPersona.getAllowedDomains();

			easFirstConnectionTimeOut = pimPersona
					.getAndroidEasFirstConnectionTimeOut();
			easInitialFolderSyncTimeOut = pimPersona
					.getAndroidEasInitialFolderSyncTimeOut();
			easSendMailTimeOut = pimPersona.getAndroidEasSendMailTimeOut();
			easDefaultMailOpsTimeOut = pimPersona
					.getAndroidEasDefaultMailOpsTimeOut();

			ewsFirstConnectionTimeOut = pimPersona
					.getAndroidEwsFirstConnectionTimeOut();
			ewsDefaultMailOpsTimeOut = pimPersona
					.getAndroidEwsDefaultMailOpsTimeOut();

			intranetAllowedList = loadIntranetList(pimPersona
					.getIntranetAllowedList());
			intranetBlockedList = loadIntranetList(pimPersona
					.getIntranetBlockedList());

			// Secure chat needs three true values: persona chat, persona secure email and the
			// entitlement. If entitlements failed to parse, it stays false from initialize.
			if (isEntitlementsParsed) {
				isSecureChatEnabled = pimPersona.isSecureChatEnabled()
						&& pimPersona.isSecureEmailEnabled()
						&& pimEntitlements.isSecureChatEnabled();
			}
		}

		FileLogger.debug(TAG, "Populated policy");
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields equals compares, with patterns reduced to keys, so two policies
		// built from the same wildcard text hash alike even though their Pattern objects differ.
		HashCodeBuilder hcb = new HashCodeBuilder(17, 31);
		hcb.append(restrictNotificationsForNewEmailsAndCalendarInvites)
				.append(restrictNotificationsForEventAndTaskReminders)
				.append(showEmailsAsConversations).append(useExchangeWebServices)
				.append(useAutodiscover).append(ewsServer)
				.append(isAppAnalyticsEnabled).append(mAllowedDomains)
				.append(isSecureChatEnabled).append(easFirstConnectionTimeOut)
				.append(easInitialFolderSyncTimeOut).append(easSendMailTimeOut)
				.append(easDefaultMailOpsTimeOut)
				.append(ewsFirstConnectionTimeOut)
				.append(ewsDefaultMailOpsTimeOut).append(patternKeys(intranetAllowedList))
				.append(patternKeys(intranetBlockedList))
				.append(isExternalLinksInNativeBrowserAllowed);
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		FileLogger.info(TAG, "Checking if app policy is duplicate");
		if (this == obj)
			return true;
		if ((obj == null) || !(obj instanceof MaaS360PIMPolicy))
			return false;
		// Base-class state is compared first; a mismatch there returns false before any field here
		// is checked.
		if (!super.equals(obj))
			return false;

		MaaS360PIMPolicy policy = (MaaS360PIMPolicy) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// The other policy's values are read through its getters, so a subclass overriding a
		// getter changes what this comparison sees.
		equalsBuilder
				.append(restrictNotificationsForNewEmailsAndCalendarInvites,
						policy.isRestrictNotificationsForNewEmailsAndCalendarInvites())
				.append(restrictNotificationsForEventAndTaskReminders,
						policy.isRestrictNotificationsForEventAndTaskReminders())
				.append(showEmailsAsConversations,
						policy.isShowEmailsAsConversations())
				.append(useExchangeWebServices,
						policy.isUseExchangeWebServices())
				.append(useAutodiscover, policy.isUseAutodiscover())
				.append(ewsServer, policy.getEwsServer())
				.append(isAppAnalyticsEnabled, policy.isAppAnalyticsEnabled())
				.append(mAllowedDomains, policy.getAllowedDomains())
				.append(isSecureChatEnabled, policy.isSecureChatEnabled())
				.append(easFirstConnectionTimeOut,
						policy.getEasFirstConnectionTimeOut())
				.append(easInitialFolderSyncTimeOut,
						policy.getEasInitialFolderSyncTimeOut())
				.append(easSendMailTimeOut, policy.getEasSendMailTimeOut())
				.append(easDefaultMailOpsTimeOut,
						policy.getEasDefaultMailOpsTimeOut())
				.append(ewsFirstConnectionTimeOut,
						policy.getEwsFirstConnectionTimeOut())
				.append(ewsDefaultMailOpsTimeOut,
						policy.getEwsDefaultMailOpsTimeOut())
				.append(patternKeys(intranetAllowedList), patternKeys(policy.getIntranetAllowedList()))
				.append(patternKeys(intranetBlockedList), patternKeys(policy.getIntranetBlockedList()))
				.append(isExternalLinksInNativeBrowserAllowed, policy.isExternalLinksInNativeBrowserAllowed());

		return equalsBuilder.isEquals();
	}

	@Override
	public void initialize() throws SdkNotActivatedException {
		FileLogger.info(TAG, "Initialize");
		super.initialize();

		// Defaults: notification restrictions and conversation view on, autodiscover on, Exchange
		// Web Services off, no server, no domains.
		this.restrictNotificationsForNewEmailsAndCalendarInvites = true;
		this.restrictNotificationsForEventAndTaskReminders = true;
		this.showEmailsAsConversations = true;
		this.useExchangeWebServices = false;
		this.useAutodiscover = true;
		this.ewsServer = null;
		// The analytics flag comes from the SDK policy, not the persona; populatePolicy changes it
		// only through this reset.
		this.isAppAnalyticsEnabled = SdkApi.getPolicy()
				.isAppAnalyticsEnabled();
		this.isSecureChatEnabled = false;
		this.mAllowedDomains = new ArrayList<String>();
		easFirstConnectionTimeOut = -1;
		easInitialFolderSyncTimeOut = -1;
		easSendMailTimeOut = -1;
		easDefaultMailOpsTimeOut = -1;
		ewsFirstConnectionTimeOut = -1;
		ewsDefaultMailOpsTimeOut = -1;
		intranetAllowedList = new ArrayList<Pattern>();
		intranetBlockedList = new ArrayList<Pattern>();
		isExternalLinksInNativeBrowserAllowed = false ;
	}

	@Override
	protected boolean isEntitlementsParsingRequired() {
		// Read by populatePolicy: entitlements and persona are parsed, MDM is skipped.
		return true;
	}

	@Override
	public boolean isPersonaParsingRequired() {
		return true;
	}

	@Override
	public boolean isMDMParsingRequired() {
		return false;
	}

	/**
	 * method to check if the URL should be allowed on the intranet browser or
	 * not.
	 * 
	 * @param url
	 *            the url that needs to be checked.
	 * @return true if the host of the URL matches an allowed intranet pattern
	 *         and no blocked intranet pattern. false otherwise
	 */
	public boolean isIntranetUrl(String url) {
		// Only the host is tested, so path and query play no part. A string with no scheme and
		// authority parses to a null host and returns false.
		if (!TextUtils.isEmpty(url)) {
			String host = Uri.parse(url).getHost();
			boolean result = false;
			if (!TextUtils.isEmpty(host)) {
				// matches() needs the whole host to fit the pattern; with allowed "*.intra" the
				// regex is ".*\.intra", so "wiki.intra" passes but "wiki.intra.net" does not.
				for (Pattern pattern : intranetAllowedList) {
					if (pattern.matcher(host).matches()) {
						result = true;
						break;
					}
				}
				if (result) {
					// Blocked patterns are checked only once a host is allowed, and any blocked
					// match wins: allowed "*.intra" with blocked "hr.intra" rejects "hr.intra" and
					// accepts "wiki.intra".
					for (Pattern pattern : intranetBlockedList) {
						if (pattern.matcher(host).matches()) {
							return false;
						} 
					}
				}
				return result;
			}
		}
		return false;
	}

	private List<Pattern> loadIntranetList(String patterns) {
		List<Pattern> patternList = new ArrayList<Pattern>();
		if (patterns != null) {
			// Entries are split on commas and trimmed, and blank entries such as those from "a,,b"
			// or a trailing comma are dropped.
			String[] intranetPatterns = patterns.split(",");
			for (String intranetPattern : intranetPatterns) {
				intranetPattern = intranetPattern.trim();
				if (!TextUtils.isEmpty(intranetPattern)) {
					// Change wild card to regular expression
					intranetPattern = intranetPattern.replace(".", "\\.")
							.replace("*", ".*").replace("?", ".");
					// Case-insensitive compilation lets "WIKI.Intra" match a pattern written as
					// "wiki.intra".
					patternList.add(Pattern.compile(intranetPattern,
							Pattern.CASE_INSENSITIVE));
				}
			}
		}
		return patternList;
	}

	/**
	 * Gives comparable keys (flags and source) for a pattern list, since Pattern compares by
	 * identity.
	 */
	private static List<String> patternKeys(List<Pattern> patterns) {
		// Returning null keeps a null list distinct from an empty one in equals and hashCode.
		if (patterns == null)
			return null;
		List<String> keys = new ArrayList<String>();
		for (Pattern pattern : patterns) {
			// Each key joins flags and source, so "*.intra" compiled here gives "2:.*\.intra"
			// (CASE_INSENSITIVE is 2), and equal source with different flags does not compare
			// equal.
			keys.add(pattern == null ? null : pattern.flags() + ":" + pattern.pattern());
		}
		return keys;
	}

	public boolean isRestrictNotificationsForNewEmailsAndCalendarInvites() {
		return restrictNotificationsForNewEmailsAndCalendarInvites;
	}

	public int getEasFirstConnectionTimeOut() {
		return easFirstConnectionTimeOut;
	}

	public int getEasInitialFolderSyncTimeOut() {
		return easInitialFolderSyncTimeOut;
	}

	public int getEasSendMailTimeOut() {
		return easSendMailTimeOut;
	}

	public int getEasDefaultMailOpsTimeOut() {
		return easDefaultMailOpsTimeOut;
	}

	public int getEwsFirstConnectionTimeOut() {
		return ewsFirstConnectionTimeOut;
	}

	public int getEwsDefaultMailOpsTimeOut() {
		return ewsDefaultMailOpsTimeOut;
	}

	public boolean isRestrictNotificationsForEventAndTaskReminders() {
		return restrictNotificationsForEventAndTaskReminders;
	}

	public boolean isShowEmailsAsConversations() {
		return showEmailsAsConversations;
	}

	public boolean isExternalLinksInNativeBrowserAllowed() {
		return isExternalLinksInNativeBrowserAllowed;
	}

	public boolean isUseExchangeWebServices() {
		return useExchangeWebServices;
	}

	public boolean isUseAutodiscover() {
		return useAutodiscover;
	}

	public String getEwsServer() {
		return ewsServer;
	}

	public boolean isAppAnalyticsEnabled() {
		return isAppAnalyticsEnabled;
	}

	/**
	 * Returns the field itself, so changes made through this list alter the policy and its hash
	 * code.
	 */
	public List<String> getAllowedDomains() {
		return mAllowedDomains;
	}

	public boolean isSecureChatEnabled() {
		return isSecureChatEnabled;
	}

	/**
	 * Returns the compiled patterns themselves, the same objects isIntranetUrl uses.
	 */
	public List<Pattern> getIntranetAllowedList() {
		return intranetAllowedList;
	}

	public List<Pattern> getIntranetBlockedList() {
		return intranetBlockedList;
	}
}
