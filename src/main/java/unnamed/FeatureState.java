package unnamed;

/**
 * A feature's state as the agent sends it; models carry it as its ordinal.
 */
public enum FeatureState {
    ENABLED,
    DISABLED
}
