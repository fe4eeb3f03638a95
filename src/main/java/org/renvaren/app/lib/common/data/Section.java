package org.renvaren.app.lib.common.data;

/**
 * This class represents a named section, such as a device registered for the app. The ID of the
 * section is its device ID.
 */
public class Section {
    private String name; // section name
    private String deviceName; // name of the device
    private String deviceId; // ID of the device
    private String imei; // IMEI of the device
    private String serial; // serial number of the device

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This returns the device ID, not the name; the section has no separate ID.
     */
    public String getId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
