package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * The type Presence subscription links.
 */
public class PresenceSubscriptionLinks {
    /**
     * Gets memberships.
     *
     * @return the memberships
     */
    public Href getMemberships() {
        // Unlike the general Links class, this type holds only memberships,
        // addToPresenceSubscription and self. Each is null when the subscription's JSON omits it.
        return memberships;
    }
    /**
     * Gets add to presence subscription.
     *
     * @return the add to presence subscription
     */
    public Href getAddToPresenceSubscription() {
        return addToPresenceSubscription;
    }
    /**
     * Gets self.
     *
     * @return the self
     */
    public Href getSelf() {
        return self;
    }
    /**
     * The Memberships.
     */
    private Href memberships;

    /**
     * The Add to presence subscription.
     */
    private Href addToPresenceSubscription;

    /**
     * The Self.
     */
    private Href self;
}
