package unnamed;

/**
 * What connect did; name is what the channel answers.
 */
public class ConnectOutcome {
    public final String name;

    public ConnectOutcome(String name) {
        this.name = name;
    }
}
