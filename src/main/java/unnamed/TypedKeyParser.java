/*
 * Pairs a key template factory with the decoder for its key bytes; both are set once at
 * construction and exposed as final fields.
 */
package unnamed;

/**
 * Parses keys of one template's type; holds the template and the decoder of the key bytes.
 */
public final class TypedKeyParser {
    public final KeyTemplateFactory template;
    public final ProtoKeyDecoder decoder;

    public TypedKeyParser(KeyTemplateFactory template, ProtoKeyDecoder decoder) {
        this.template = template;
        this.decoder = decoder;
    }
}
