/**
 * Stand-in for the billing service's purchase switch: purchases are offered, and the payment
 * stand-in refuses them.
 */
final class Store {
    static boolean enabled = true;
}
