package device;

/**
 * Facts about the device the game runs on
 */
public final class DeviceInfo {

    /**
     * a device with at least four processors and 256 MB of heap counts as high-end
     */
    public static final boolean isHighEnd = Runtime.getRuntime().availableProcessors() >= 4
            && Runtime.getRuntime().maxMemory() >= 256L * 1024 * 1024;

    private DeviceInfo() {
    }
}
