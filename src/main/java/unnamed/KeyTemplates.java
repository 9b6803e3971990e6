/*
 * A static factory that turns a type URL into a key template; each call builds a new object.
 */
package unnamed;

/**
 * Makes key templates.
 */
public final class KeyTemplates {
    private KeyTemplates() {
    }

    /** The template for keys of the type named by typeUrl. */
    public static KeyTemplateFactory fromTypeUrl(String typeUrl) {
        return new KeyTemplateFactory(typeUrl);
    }
}
