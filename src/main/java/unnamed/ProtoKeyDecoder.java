package unnamed;

/**
 * Decodes a serialized key; TypedKeyParser holds one.
 */
public final class ProtoKeyDecoder {
}
