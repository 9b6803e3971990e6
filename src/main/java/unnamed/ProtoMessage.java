/*
 * Declares what a hand-written message supplies: its encoded size, its encoding, and an
 * independent copy for builders.
 */
package unnamed;

import java.io.IOException;

/**
 * A protobuf message that writes itself in the wire format.
 */
public abstract class ProtoMessage {
    /**
     * The encoded size in bytes. schema is the generated form's schema argument; the size comes
     * from the fields alone, so it may be null.
     */
    public abstract int serializedSize(Object schema);

    /**
     * Must write exactly serializedSize bytes, because an enclosing message writes that number as
     * a length prefix.
     */
    public abstract void writeTo(CodedSink out) throws IOException;

    /**
     * A copy that later changes to this message do not reach.
     */
    protected abstract ProtoMessage copy();
}
