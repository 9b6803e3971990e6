/*
 * Hands out one EngineInjector shared by the whole process, creating it on the first call to
 * instance().
 */
package unnamed;

/**
 * The process-wide engine injector, created on first use.
 */
public final class EngineInjector {
    private static EngineInjector instance;

    private EngineInjector() {
    }

    public static synchronized EngineInjector instance() {
        // The lock on instance() makes the null check and the creation one step, so callers racing
        // on first use still share one object.
        if (instance == null) {
            instance = new EngineInjector();
        }
        return instance;
    }
}
