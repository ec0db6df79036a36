// Stand-in for the ad SDK's interstitial ad and its callbacks.
package com.xinmei.space.ad.a;

public class a_2 {
    /** Callbacks of one interstitial: requested, loaded, failed, clicked, shown and closed. */
    public interface a_3 {
        void a(String oid, int reason);

        void a(String oid, int reason, Object ad);

        void a(String oid, int reason, String error);

        void b(String oid, int reason);

        void b(String oid, int reason, Object ad);

        void c(String oid, int reason, Object ad);
    }

    String oid;
    a_3 callbacks;

    /** Ties the ad to its placement and the callbacks that hear of its showing and closing. */
    public void a(String oid, a_3 callbacks) {
        this.oid = oid;
        this.callbacks = callbacks;
    }

    public String getOid() {
        return oid;
    }

    public a_3 getCallbacks() {
        return callbacks;
    }
}
