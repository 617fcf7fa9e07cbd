/*
 * Four deactivation causes, plain constants with no fields or behavior.
 */
package unnamed;

/**
 * Why the SDK was deactivated, as reported to SdkListener.onStatusUpdate.
 */
public enum MaasRemovalReason {
    REMOVED_MDM_CONTROL,
    SHARED_DEVICE_SIGNED_OUT,
    CONTAINER_BLOCKED,
    MAAS_UNINSTALLED
}
