/*
 * Resource ids of the days and hours option arrays for postponing a prompt.
 */
package unnamed;

/**
 * Resource ids for arrays.
 *
 */
public final class ArrayIds {
    public static final int postpone_prompt_by_days_options = 2131165184;

    public static final int postpone_prompt_by_hours_options = 2131165185;

}
