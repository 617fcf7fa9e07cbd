/*
 * Builds two static lookup arrays of CertHash values from the numbered CertHashGroup classes when
 * this class is first initialized. HASHES holds the first entry of groups 01 to 100 plus the
 * second entries of groups 32 and 39, 102 entries in all. MERGED_HASHES concatenates every entry
 * of groups 01 to 101 through mergeHashes, with group 101 placed right after group 02. Both arrays
 * are filled once in the static block and all callers share the same array objects.
 */
package unnamed;

/**
 * Table of cert hashes: the leading hashes of each hash group, and all hashes
 * of all groups merged into one array.
 */
class CertHashTable {
	/**
	 * 102 entries ordered by group number, with each extra second entry placed right after the
	 * first entry of its group.
	 */
	static final CertHash[] HASHES;
	/**
	 * Every entry of every group, each group kept whole and in its listed order.
	 */
	static final CertHash[] MERGED_HASHES;

	/**
	 * Concatenates the given arrays in argument order into a new array sized to their total
	 * length; for example inputs of lengths 2 and 3 give a length-5 array with the first array's
	 * entries at indexes 0 and 1.
	 */
	static CertHash[] mergeHashes(CertHash[]... hashes) {
		int size = 0;
		// The first pass only sums lengths so the result is allocated once at its exact size; a
		// null array argument would throw NullPointerException here.
		for (CertHash[] h : hashes) {
			size += h.length;
		}
		CertHash[] merged = new CertHash[size];
		// Write position shared across all input arrays, so each array continues where the
		// previous one ended.
		int i = 0;
		for (CertHash[] h : hashes) {
			for (CertHash c : h) {
				merged[i++] = c;
			}
		}
		return merged;
	}

	static {
		// Reading HASHES[0] from each group initializes that group class first; a group with an
		// empty array would throw here and fail this class's initialization, and the [1] reads
		// need groups 32 and 39 to hold at least two entries.
		HASHES = new CertHash[] { CertHashGroup01.HASHES[0], CertHashGroup02.HASHES[0],
				CertHashGroup03.HASHES[0], CertHashGroup04.HASHES[0], CertHashGroup05.HASHES[0],
				CertHashGroup06.HASHES[0], CertHashGroup07.HASHES[0], CertHashGroup08.HASHES[0],
				CertHashGroup09.HASHES[0], CertHashGroup10.HASHES[0], CertHashGroup11.HASHES[0],
				CertHashGroup12.HASHES[0], CertHashGroup13.HASHES[0], CertHashGroup14.HASHES[0],
				CertHashGroup15.HASHES[0], CertHashGroup16.HASHES[0], CertHashGroup17.HASHES[0],
				CertHashGroup18.HASHES[0], CertHashGroup19.HASHES[0], CertHashGroup20.HASHES[0],
				CertHashGroup21.HASHES[0], CertHashGroup22.HASHES[0], CertHashGroup23.HASHES[0],
				CertHashGroup24.HASHES[0], CertHashGroup25.HASHES[0], CertHashGroup26.HASHES[0],
				CertHashGroup27.HASHES[0], CertHashGroup28.HASHES[0], CertHashGroup29.HASHES[0],
				CertHashGroup30.HASHES[0], CertHashGroup31.HASHES[0], CertHashGroup32.HASHES[0],
				CertHashGroup32.HASHES[1], CertHashGroup33.HASHES[0], CertHashGroup34.HASHES[0],
				CertHashGroup35.HASHES[0], CertHashGroup36.HASHES[0], CertHashGroup37.HASHES[0],
				CertHashGroup38.HASHES[0], CertHashGroup39.HASHES[0], CertHashGroup39.HASHES[1],
				CertHashGroup40.HASHES[0], CertHashGroup41.HASHES[0], CertHashGroup42.HASHES[0],
				CertHashGroup43.HASHES[0], CertHashGroup44.HASHES[0], CertHashGroup45.HASHES[0],
				CertHashGroup46.HASHES[0], CertHashGroup47.HASHES[0], CertHashGroup48.HASHES[0],
				CertHashGroup49.HASHES[0], CertHashGroup50.HASHES[0], CertHashGroup51.HASHES[0],
				CertHashGroup52.HASHES[0], CertHashGroup53.HASHES[0], CertHashGroup54.HASHES[0],
				CertHashGroup55.HASHES[0], CertHashGroup56.HASHES[0], CertHashGroup57.HASHES[0],
				CertHashGroup58.HASHES[0], CertHashGroup59.HASHES[0], CertHashGroup60.HASHES[0],
				CertHashGroup61.HASHES[0], CertHashGroup62.HASHES[0],
				CertHashGroup63.HASHES[0], CertHashGroup64.HASHES[0], CertHashGroup65.HASHES[0],
				CertHashGroup66.HASHES[0], CertHashGroup67.HASHES[0], CertHashGroup68.HASHES[0],
				CertHashGroup69.HASHES[0], CertHashGroup70.HASHES[0], CertHashGroup71.HASHES[0],
				CertHashGroup72.HASHES[0], CertHashGroup73.HASHES[0], CertHashGroup74.HASHES[0],
				CertHashGroup75.HASHES[0], CertHashGroup76.HASHES[0], CertHashGroup77.HASHES[0],
				CertHashGroup78.HASHES[0], CertHashGroup79.HASHES[0], CertHashGroup80.HASHES[0],
				CertHashGroup81.HASHES[0], CertHashGroup82.HASHES[0],
				CertHashGroup83.HASHES[0], CertHashGroup84.HASHES[0], CertHashGroup85.HASHES[0],
				CertHashGroup86.HASHES[0], CertHashGroup87.HASHES[0], CertHashGroup88.HASHES[0],
				CertHashGroup89.HASHES[0], CertHashGroup90.HASHES[0], CertHashGroup91.HASHES[0],
				CertHashGroup92.HASHES[0], CertHashGroup93.HASHES[0], CertHashGroup94.HASHES[0],
				CertHashGroup95.HASHES[0], CertHashGroup96.HASHES[0], CertHashGroup97.HASHES[0],
				CertHashGroup98.HASHES[0], CertHashGroup99.HASHES[0],
				CertHashGroup100.HASHES[0] };

		// Group 101 appears only here, after group 02, so its entries sit in MERGED_HASHES but
		// never in HASHES.
		MERGED_HASHES = mergeHashes(CertHashGroup01.HASHES, CertHashGroup02.HASHES,
				CertHashGroup101.HASHES, CertHashGroup03.HASHES, CertHashGroup04.HASHES,
				CertHashGroup05.HASHES, CertHashGroup06.HASHES, CertHashGroup07.HASHES,
				CertHashGroup08.HASHES, CertHashGroup09.HASHES, CertHashGroup10.HASHES,
				CertHashGroup11.HASHES, CertHashGroup12.HASHES, CertHashGroup13.HASHES,
				CertHashGroup14.HASHES, CertHashGroup15.HASHES, CertHashGroup16.HASHES,
				CertHashGroup17.HASHES, CertHashGroup18.HASHES, CertHashGroup19.HASHES,
				CertHashGroup20.HASHES, CertHashGroup21.HASHES, CertHashGroup22.HASHES,
				CertHashGroup23.HASHES, CertHashGroup24.HASHES, CertHashGroup25.HASHES,
				CertHashGroup26.HASHES, CertHashGroup27.HASHES, CertHashGroup28.HASHES,
				CertHashGroup29.HASHES, CertHashGroup30.HASHES, CertHashGroup31.HASHES,
				CertHashGroup32.HASHES, CertHashGroup33.HASHES, CertHashGroup34.HASHES,
				CertHashGroup35.HASHES, CertHashGroup36.HASHES, CertHashGroup37.HASHES,
				CertHashGroup38.HASHES, CertHashGroup39.HASHES, CertHashGroup40.HASHES,
				CertHashGroup41.HASHES, CertHashGroup42.HASHES, CertHashGroup43.HASHES,
				CertHashGroup44.HASHES, CertHashGroup45.HASHES, CertHashGroup46.HASHES,
				CertHashGroup47.HASHES, CertHashGroup48.HASHES, CertHashGroup49.HASHES,
				CertHashGroup50.HASHES, CertHashGroup51.HASHES, CertHashGroup52.HASHES,
				CertHashGroup53.HASHES, CertHashGroup54.HASHES, CertHashGroup55.HASHES,
				CertHashGroup56.HASHES, CertHashGroup57.HASHES, CertHashGroup58.HASHES,
				CertHashGroup59.HASHES, CertHashGroup60.HASHES, CertHashGroup61.HASHES,
				CertHashGroup62.HASHES, CertHashGroup63.HASHES, CertHashGroup64.HASHES,
				CertHashGroup65.HASHES, CertHashGroup66.HASHES, CertHashGroup67.HASHES,
				CertHashGroup68.HASHES, CertHashGroup69.HASHES, CertHashGroup70.HASHES,
				CertHashGroup71.HASHES, CertHashGroup72.HASHES, CertHashGroup73.HASHES,
				CertHashGroup74.HASHES, CertHashGroup75.HASHES, CertHashGroup76.HASHES,
				CertHashGroup77.HASHES, CertHashGroup78.HASHES, CertHashGroup79.HASHES,
				CertHashGroup80.HASHES, CertHashGroup81.HASHES, CertHashGroup82.HASHES,
				CertHashGroup83.HASHES, CertHashGroup84.HASHES, CertHashGroup85.HASHES,
				CertHashGroup86.HASHES, CertHashGroup87.HASHES, CertHashGroup88.HASHES,
				CertHashGroup89.HASHES, CertHashGroup90.HASHES, CertHashGroup91.HASHES,
				CertHashGroup92.HASHES, CertHashGroup93.HASHES, CertHashGroup94.HASHES,
				CertHashGroup95.HASHES, CertHashGroup96.HASHES, CertHashGroup97.HASHES,
				CertHashGroup98.HASHES, CertHashGroup99.HASHES, CertHashGroup100.HASHES);
	}
}
