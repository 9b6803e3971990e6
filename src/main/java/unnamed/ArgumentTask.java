package unnamed;

/**
 * kind 0 setConfig (first the handler, then the settings to store); kind 1 simulateConnect
 * (the car id and the grace seconds, either may be null).
 */
public final class ArgumentTask implements Task {
    public final int kind;
    public final Object first;
    public final Object second;

    public ArgumentTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object run() {
        if (kind == 1) {
            return TripController.connect(null, true, (Long) first, (Integer) second);
        }
        SettingsStore.save(((CartaxAutoHandler) first).appContext, (SettingsPayload) second);
        TripController.broadcastStatus(true);
        return Boolean.TRUE;
    }
}
