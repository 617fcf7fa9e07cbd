package unnamed;

/**
 * The directory the enterprise gateway authenticates against; MaaS360Policy carries it as its
 * ordinal.
 */
public enum DirectoryType {
    NONE,
    ACTIVE_DIRECTORY
}
