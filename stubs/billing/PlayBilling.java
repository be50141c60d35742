package billing;

/**
 * Stand-in for the store's billing service, which cannot be had here. It answers unpaid: a
 * subscription never goes through, and only a test's own call to setSubscribed makes it paid.
 */
public final class PlayBilling {

    private static boolean subscribed;

    private PlayBilling() {
    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    /** Asks to subscribe; the stand-in refuses, so this is false and nothing changes. */
    public static boolean subscribe() {
        return false;
    }

    public static void setSubscribed(boolean paid) {
        subscribed = paid;
    }
}
