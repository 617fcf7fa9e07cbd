package com.zalrenex.maas360.android.apppolicy.models;

/**
 * MDM policy model of the PIM app: it lists no MDM policy tag, so the MDM parser fills nothing
 * in it.
 */
public class PIMMDM extends BaseMDM {
}
