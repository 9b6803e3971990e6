package unnamed;

/**
 * A configured car: its id, number plate, model name, odometer base in km and the Bluetooth
 * address (upper case) and name of its device.
 */
public final class CarEntry {
    public final long id;
    public final String carNumber;
    public final String carName;
    public final long baseOdometer;
    public final String btAddress;
    public final String btName;

    public CarEntry(long id, String carNumber, String carName, long baseOdometer, String btAddress, String btName) {
        this.id = id;
        this.carNumber = carNumber;
        this.carName = carName;
        this.baseOdometer = baseOdometer;
        this.btAddress = btAddress;
        this.btName = btName;
    }
}
