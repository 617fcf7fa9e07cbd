/*
 * Lets an enum supply the string that getEnumSingleValue compares with stored values.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

public abstract interface PolicyParams$ValuedEnum {

    public abstract String getValue();
}
