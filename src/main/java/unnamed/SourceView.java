package unnamed;

/**
 * The form in which a Source is handed on (see ForwardingWrapper).
 */
public interface SourceView {
}
