/*
 * Stack of reusable StringBuilders shared through synchronized obtain and recycle. index points at
 * the top entry and is -1 when the pool is empty.
 */
package unnamed;

/**
 * A pool of StringBuilders for consumers to re-use.  Recycled StringBuilder Pool
 * makes no guarantees of StringBuilder length, therefore ensure the pooled StringBuilder
 * is cleared out when recycled using {@link java.lang.StringBuilder#setLength(int)}
 */
public class StringBuilderPool {
    private int index = -1;
    private StringBuilder[] pool;
    private final int maxIndex;


    public StringBuilderPool(int poolSize) {
        pool = new StringBuilder[poolSize];
        maxIndex = poolSize - 1;
    }

    /**
     * When the pool is empty, a new builder is returned, so obtain never returns null.
     */
    public synchronized StringBuilder obtain() {
        if(index == -1) {
            return new StringBuilder();
        } else {
            StringBuilder toReturn = pool[index];
            index--;
            return toReturn;
        }
    }

    public synchronized void recycle(StringBuilder builder) {
        if (builder != null) {
            // Ensure length is reset to 0
            builder.setLength(0);

            // With a pool size of 100, maxIndex is 99, so at most 100 builders are held. Builders
            // recycled beyond that are simply not kept.
            if (index < maxIndex) {
                index++;
                pool[index] = builder;

                // If the StringBuilder has a capacity of > 5k, Trim the StringBuilder
                if (builder.capacity() > 5000) {
                    builder.trimToSize();
                }
            }
        }
    }
}
