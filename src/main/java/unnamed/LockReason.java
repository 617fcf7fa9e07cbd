/*
 * Five reasons; because the ordinal is what travels, reordering the constants changes what a sent
 * value means.
 */
package unnamed;

/**
 * Why the container is blocked or wiped. Travels as its ordinal in MaaS360SelectiveWipeStatus.
 */
public enum LockReason {
    AUTH_FAILED,
    DEACTIVATED_MAAS,
    MAAS_NOT_INSTALLED,
    SHARED_DEVICE_SIGNED_OUT,
    UNSUPPORTED_MAAS_VERSION
}
