package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The trip states that the tick acts on.
 */
public final class ActiveStates {
    public static final List<String> STATES = Collections.unmodifiableList(Arrays.asList("armed", "recording", "grace"));
}
