/*
 * The ordinal is the carried value, so keep the constant order.
 */
package unnamed;

/**
 * Whether a device setting meets the policy; MaaS360DeviceSecurityInfo carries it as its ordinal.
 */
public enum ComplianceState {
    COMPLIANT,
    NOT_COMPLIANT,
    NOT_APPLICABLE
}
