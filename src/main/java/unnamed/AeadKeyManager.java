package unnamed;

/**
 * Manages AEAD keys; holds the template of the keys it makes.
 */
public final class AeadKeyManager {
    public final KeyTemplateFactory template;

    public AeadKeyManager(KeyTemplateFactory template) {
        this.template = template;
    }
}
