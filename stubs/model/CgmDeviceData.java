// Stand-in for the sensor maker's device data result (see protocol.CgmCommands for the layout).
package model;

public class CgmDeviceData {
    private final int storeIndex;

    public CgmDeviceData(int storeIndex) {
        this.storeIndex = storeIndex;
    }

    public int getStoreIndex() {
        return storeIndex;
    }
}
