/*
 * A lazily created, process-wide singleton that answers the SDK's settings queries with fixed
 * defaults. ActivationTask hands it to AppConfigHolder.initialize. Container lock is the only flag
 * that can change after creation.
 */
package unnamed;

public class FeatureFlags implements SdkSettings {
    private static FeatureFlags instance;

    private boolean lockingAllowed = true;
    private boolean selectiveWipeAutoEnforced = false;

    private boolean policyUpdateEnabled = true;
    private boolean contextUpdateEnabled = true;
    private boolean spareFlag = false;
    private boolean containerLockEnabled = true;
    private boolean deviceSecurityUpdateEnabled = true;
    private boolean appConfigUpdateEnabled = false;
    private boolean userInfoUpdateEnabled = true;

    private FeatureFlags() {
    }

    /**
     * Null is checked outside the lock for a cheap path once created, and again inside the lock so
     * that two threads passing the first check still create only one object.
     */
    public static FeatureFlags getInstance() {

        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    FeatureFlags instance1 = new FeatureFlags();
                    instance = instance1;
                }
            }
        }

        return instance;
    }

    @Override
    public boolean isLockingAllowed() {
        return lockingAllowed;
    }

    @Override
    public boolean isSelectiveWipeAutoEnforced() {
        return selectiveWipeAutoEnforced;
    }

    @Override
    public boolean isPolicyUpdateEnabled() {
        return policyUpdateEnabled;
    }

    @Override
    public boolean isContextUpdateEnabled() {
        return contextUpdateEnabled;
    }

    @Override
    public boolean isContainerLockEnabled() {
        return containerLockEnabled;
    }

    @Override
    public boolean isDeviceSecurityUpdateEnabled() {
        return deviceSecurityUpdateEnabled;
    }

    @Override
    public boolean isAppConfigUpdateEnabled() {
        return appConfigUpdateEnabled;
    }

    /**
     * The only setter. Every other flag keeps its initial value for the life of the process, so
     * isContainerLockEnabled is the only answer that can change between calls.
     */
    public void setContainerLockEnabled(boolean containerLockEnabled) {
        this.containerLockEnabled = containerLockEnabled;
    }

    @Override
    public boolean isUserInfoUpdateEnabled() {
        return userInfoUpdateEnabled;
    }
}
