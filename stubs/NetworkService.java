/**
 * Stand-in for the billing service's SMS payment. It is no real payment: a started payment ends
 * at once unpaid.
 */
final class NetworkService {
    private static boolean paid;
    private static final NetworkService instance = new NetworkService();

    static NetworkService getInstance() {
        return instance;
    }

    static boolean isPaid() {
        return paid;
    }

    static void setPaid(boolean value) {
        paid = value;
    }

    boolean isBusy() {
        return false;
    }

    void update() {
    }

    /** Billing point's fee: every point needs a payment. */
    int request(int point) {
        return 1;
    }

    void start(int point) {
    }
}
