// Stand-in for the sensor maker's device info result (see protocol.CgmCommands for the layout).
package model;

public class CgmDeviceInfo {
    private final String serialNumber;

    public CgmDeviceInfo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
