package com.zalrenex.maas360.android.apppolicy.models;

/**
 * Base of the entitlement models: the entitlements parser sets their SerializedName-annotated
 * boolean fields by namespace.
 */
public class BaseEntitlements {
}
