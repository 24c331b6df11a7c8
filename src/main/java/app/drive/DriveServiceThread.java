package app.drive;

import android.os.Looper;

import com.google.android.gms.drive.events.DriveEventService;
import com.google.android.gms.internal.drive.d2_2;

import java.util.concurrent.CountDownLatch;

/**
 * Message-loop thread for a {@link DriveEventService}. Prepares a Looper,
 * installs the handler on the service, releases {@link #latch}, runs the
 * loop, and once the loop ends counts down the service's own latch if it
 * has one.
 */
public final class DriveServiceThread extends Thread {

    /** The {@link DriveEventService} whose Looper/handler this thread manages. */
    public final DriveEventService service;

    /** Counted down as soon as the handler has been installed on the service. */
    public final CountDownLatch latch;

    public DriveServiceThread(DriveEventService service, CountDownLatch latch) {
        this.service = service;
        this.latch = latch;
    }

    @Override
    public final void run() {
        try {
            // Looper.prepare() must come first on this thread and may be called only once per
            // thread; a second call throws.
            Looper.prepare();
            service.k = new d2_2(service);
            service.l = false;
            // Released before Looper.loop(), because loop() blocks until the loop quits and a
            // waiter would otherwise never wake.
            latch.countDown();
            Looper.loop();
        } finally {
            // Runs even if setup throws, so a waiter on service.j is always released.
            CountDownLatch serviceLatch = service.j;
            if (serviceLatch != null) {
                serviceLatch.countDown();
            }
        }
    }
}
