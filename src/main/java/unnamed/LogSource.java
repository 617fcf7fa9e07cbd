/*
 * Declares a package-private source with one method that returns an AnimationController.
 */
package unnamed;

interface LogSource
{
	AnimationController getEntry();
}
