/*
 * Exposes the shared JSON method codec, which is the same object as TripNotifier.VARIANT_0.
 */
package unnamed;

/**
 * The JSON method codec. TripNotifier carries the codec calls, so the shared instance is one of
 * its preset variants (the kind plays no part in encoding).
 */
public final class JsonCallCodec {
    /**
     * This is the same reference, not a copy, so any state on VARIANT_0 is shared by everyone who
     * uses INSTANCE.
     */
    public static final TripNotifier INSTANCE = TripNotifier.VARIANT_0;

    private JsonCallCodec() {
    }
}
