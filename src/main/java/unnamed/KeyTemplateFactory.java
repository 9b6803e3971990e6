/*
 * Holds the type URL that names the kind of keys a template produces.
 */
package unnamed;

/**
 * A key template: the type URL of the keys it makes.
 */
public final class KeyTemplateFactory {
    public final String typeUrl;

    public KeyTemplateFactory(String typeUrl) {
        this.typeUrl = typeUrl;
    }
}
