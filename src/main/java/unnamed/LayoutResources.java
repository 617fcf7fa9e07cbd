/*
 * Integer layout ids for the forced-upgrade screen and the shared spinner item.
 */
package unnamed;

/**
 * Resource ids for layouts.
 *
 */
public final class LayoutResources {
    public static final int force_upgrade_activity_layout = 2130903091;

    public static final int utils_spinner_layout = 2130903127;

}
