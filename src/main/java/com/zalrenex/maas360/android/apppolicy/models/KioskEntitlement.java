package com.zalrenex.maas360.android.apppolicy.models;

/**
 * Entitlements model of the kiosk launcher; it has no entitlement of its own.
 */
public class KioskEntitlement extends BaseEntitlements {
}
