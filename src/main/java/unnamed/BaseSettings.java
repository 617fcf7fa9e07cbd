/*
 * Each method gates one kind of agent update; false means the app skips updates of that kind.
 */
package unnamed;

/**
 * Which kinds of agent updates the app takes.
 */
public interface BaseSettings {

  boolean isPolicyUpdateEnabled();

  boolean isContextUpdateEnabled();

  boolean isContainerLockEnabled();

  boolean isDeviceSecurityUpdateEnabled();

  boolean isAppConfigUpdateEnabled();

  boolean isUserInfoUpdateEnabled();
}
