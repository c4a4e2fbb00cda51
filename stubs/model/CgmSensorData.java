// Stand-in for the sensor maker's sensor data result (see protocol.CgmCommands for the layout).
package model;

public class CgmSensorData {
    private final String text;

    public CgmSensorData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
