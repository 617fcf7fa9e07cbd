/*
 * Value key pairing a notification tag with its id, used in hashed sets by NotificationTracker.
 */
package unnamed;

class NotificationKey {
    public String tag;
    public int id;

    public NotificationKey(String tag, int id) {
        this.tag = tag;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        // Ids must match, and tags must either both be null or be equal strings.
        if (o != null && o instanceof NotificationKey) {
            NotificationKey other = (NotificationKey) o;
            if (id == other.id) {
                if (tag == null && other.tag == null) {
                    // both null
                    equals = true;
                } else if (tag != null && other.tag != null) {
                    equals = tag.equals(other.tag);
                }
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Equal keys always build the same string, e.g. tag "a" and id 3 give "a:3", so equal keys
        // share a hash.
        return  (tag + ":"+ id).hashCode();
    }
}
