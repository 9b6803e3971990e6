/*
 * Holds a single Source in a public final field and exposes it as a SourceView.
 */
package unnamed;

public final class ForwardingWrapper implements SourceView {
    public final Source source;

    public ForwardingWrapper(Source source) {
        this.source = source;
    }
}
