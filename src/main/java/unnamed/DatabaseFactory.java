package unnamed;

/**
 * Makes a database from its configuration.
 */
public interface DatabaseFactory {
    SupportDatabase create(SupportConfig configuration);
}
