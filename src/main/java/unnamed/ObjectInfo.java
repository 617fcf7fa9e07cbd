/*
 * Builds a short label for an object from its simple class name and its identity hash; for
 * example, an ArrayList with identity hash 12345 gives "ArrayList#12345".
 */
package unnamed;

public class ObjectInfo {

    /**
     * Static method to get a descriptive string name of any object.
     * This is useful because the default toString() method returns
     * class@location signature.
     * 
     * @param object Object for which a description is needed.
     * @return String describing the given object.
     */
    public static String describeObject(Object object) {
        StringBuffer sb = new StringBuffer();
        // A null object throws NullPointerException here.
        sb.append(object.getClass().getSimpleName());
        sb.append("#");
        // identityHashCode ignores any overridden hashCode, so two equal objects usually get
        // different labels; the value is not guaranteed to be unique.
        sb.append(String.valueOf(System.identityHashCode(object)));
        return sb.toString();
    }

}
