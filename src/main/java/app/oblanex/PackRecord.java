/*
 * Ties a slice index and a version number to a pack state.
 */
package app.oblanex;

public final class PackRecord {
    public final int sliceIndex;
    public final int version;
    public final PackState state;

    public PackRecord(int sliceIndex, int version, PackState state) {
        this.sliceIndex = sliceIndex;
        this.version = version;
        this.state = state;
    }
}
