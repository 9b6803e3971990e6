package unnamed;

import java.util.regex.Pattern;

/**
 * The form of a Bluetooth address after setConfig has trimmed and upper-cased it: six pairs of
 * hex digits joined by colons.
 */
public final class AddressValidator {
    public final Pattern pattern = Pattern.compile("[0-9A-F]{2}(:[0-9A-F]{2}){5}");
}
