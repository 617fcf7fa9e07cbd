/*
 * HashSet filled in its constructor with a fixed list of Android package names of gallery and
 * photo apps. As a plain HashSet, it can still be changed after construction by anyone who holds a
 * reference.
 */
package unnamed;

import java.util.HashSet;

final class GalleryPackageSet extends HashSet<String> {

	private static final long serialVersionUID = 1L;

	GalleryPackageSet() {
		super();
		add("com.android.gallery");
		add("com.android.gallery3d");
		add("com.google.android.gallery3d");
		add("com.google.android.apps.photos");
		add("com.google.android.apps.plus");
		add("com.amazon.photos");
		add("com.motorola.MotGallery2");
		add("com.motorola.gallery");
		add("com.htc.album");
		add("com.sec.android.gallery3d");
		add("com.cooliris.media");
		add("com.lenovo.scgqc");
		add("com.miui.gallery");
	}
}
