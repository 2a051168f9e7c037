package analytics;

/**
 * Immutable holder for the components passed to init. With the no-arg constructor, every getter
 * returns null.
 */
public class Components {

    private EventSink sink = null;
    private EventStore store = null;
    private Uploader uploader = null;
    private ParamProvider paramProvider = null;

    public Components() {
    }

    public Components(EventSink sink, EventStore store, Uploader uploader, ParamProvider paramProvider) {
        this.sink = sink;
        this.store = store;
        this.uploader = uploader;
        this.paramProvider = paramProvider;
    }

    public EventSink getSink() {
        return sink;
    }

    public EventStore getStore() {
        return store;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public ParamProvider getParamProvider() {
        return paramProvider;
    }
}
