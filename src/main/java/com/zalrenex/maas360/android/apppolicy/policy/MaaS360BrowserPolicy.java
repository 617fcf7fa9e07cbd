package com.zalrenex.maas360.android.apppolicy.policy;

/**
 * Models for MaaS360 secure browser App policy constraints.
 */
public class MaaS360BrowserPolicy extends MaaS360BasePolicy {
}
