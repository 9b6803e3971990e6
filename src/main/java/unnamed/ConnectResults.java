package unnamed;

public final class ConnectResults {
    public static final ConnectOutcome OK = new ConnectOutcome("ok");
    public static final ConnectOutcome IGNORED = new ConnectOutcome("ignored");
}
