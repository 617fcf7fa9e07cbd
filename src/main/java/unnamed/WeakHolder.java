package unnamed;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to a callback together with a generation number.
 */
class WeakHolder {
    WeakReference<ProgressCallback> ownerRef;
    int generation;
    
    /**
     * Check if this object refers to the given callback. Returns false for null.
     */
    boolean isReferenceTo(ProgressCallback x) {
        // Compares identity. Once the callback is collected, get() returns null, which can never
        // equal a non-null x.
        return x != null && ownerRef.get() == x;  
    }
}
