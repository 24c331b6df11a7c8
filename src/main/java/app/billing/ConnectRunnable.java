package app.billing;

/**
 * Work for the billing manager once the store is connected: kind 0 initializes billing, any other
 * kind queries the owned purchases again after the connection was lost.
 */
public final class ConnectRunnable implements Runnable {
    public final int kind;
    public final BillingManager manager;

    public ConnectRunnable(BillingManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> BillingManager.initializeBilling(manager);
            default -> manager.queryProductDetails();
        }
    }
}
