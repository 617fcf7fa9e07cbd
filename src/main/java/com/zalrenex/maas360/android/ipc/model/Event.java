package com.zalrenex.maas360.android.ipc.model;

/**
 * Event kinds used by the IPC model. Java assigns ordinals by declaration order, so new constants
 * added at the end leave the ordinal of every existing constant unchanged. Inserting or removing
 * one in the middle shifts all later ordinals.
 */
public enum Event {

	USER_INFO_CHANGE,
	DEVICE_SECURITY_INFO_CHANGE,
	CONTEXT_CHANGE,
	SELECTIVE_WIPE_STATUS_CHANGE,
	POLICY_CHANGE,
	REMOVE_MDM_CONTROL,

	//Event contains SDK activation status.
	SDK_ACTIVATED,

	//Event for Device Identity Attribute Change
	DEVICE_IDENTITY_ATTRIBUTE_CHANGE,

	//Event for First party app config update
	APP_CONFIG_UPDATE,

	// Event to notify user context change to the first party apps
	FIRST_PARTY_APP_CONTEXT_CHANGE,

	// Event to update container lock status which will be used for Single signon
	CONTAINER_SSO_LOCK_UPDATE,

	//Event to perform SDK initialization
	INIT_SDK,

	// Event to check for single sign-on
	CHECK_FOR_SSO,

	// Event to notify PIM app config updates
	PIM_APP_CONFIG_UPDATE,

	// Event to perform selectively wipe of the container unconditionally
	REQUEST_SELECTIVE_WIPE,

	// Event about completion of app upgrade
	FIRST_PARTY_APP_UPGRADE_COMPLETE,

	// Event for docs app update
	DOCS_APP_CONFIG_UPDATE,

	// Event to report the Number of Secure Doc uploaded.
	REPORT_DOCS_UPLOAD,

	// Event to notify change of the shared device login status.
	SHARED_DEVICE_LOGIN_STATUS_CHANGE,

	DUMMY_EVENT,

	//Event for Device Network State Update
	DEVICE_NETWORK_STATE_UPDATE,

	// Event to notify change in validation with MaaS360 Gateway.
	MAAS360_GATEWAY_STATUS_CHANGE,

	//Event for Browser App config update
	BROWSER_APP_CONFIG_UPDATE,

	//Event to force authentication
	FORCE_AUTHENTICATION,

	//Event to notify change in MaaS360 support info
	MAAS_SUPPORT_INFO_UPDATE,

	// Event to prompt for installing passcode
	PROMPT_FOR_PIN,

	//Event to show a notification when Passcode is near expiry
	SHOW_PIN_EXPIRY_NOTIFICATION,

	//Event sent when the MaaS app is initialized
	MAAS_APP_INITIALIZED,

	//Event to update analytics info
	UPDATE_ANALYTICS_INFO,

	THIRD_PARTY_CERT_PINNING_INFO_CHANGE,

	//Event to authenticate a  package
	AUTHENTICATE_PACKAGE,

	//Event to clear the SSL trusted CA list
	CLEAR_SSL_TRUSTED_LIST,

	//Event to prompt the user about untrusted sites
	PROMPT_USER_FOR_UNTRUSTED_SITES


}
