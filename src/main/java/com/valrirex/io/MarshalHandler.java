package com.valrirex.io;

import java.io.IOException;

/**
 * Allows unmarshalling and marshalling of objects using a single
 * marshaller and unmarshaller pair.
 */
public class MarshalHandler {
    /**
     * One pair serves every call and shares mutable stream state, so an instance must not be used
     * by two threads at once.
     */
    private Marshaller marshaller;
    private Unmarshaller unmarshaller;


    public MarshalHandler() {
        marshaller = new Marshaller();
        unmarshaller = new Unmarshaller();
    }

    public MarshalHandler(int initialBufSize) {
        marshaller = new Marshaller(initialBufSize);
        unmarshaller = new Unmarshaller();
    }

    /**
     * Make a deep copy of the passed object.
     */
    public Object copy(Object obj) throws IOException {
        // Round-trips through serialization, so the whole object graph must be Serializable.
        return marshaller.copy(obj, unmarshaller);
    }

    /**
     * Marshal the passed object.
     */
    public byte[] marshal(Object obj) throws IOException {
        return marshaller.marshal(obj);
    }

    /**
     * Unmarshal the passed bytes.
     */
    public Object unmarshal(byte[] bytes) throws IOException {
        return unmarshaller.unmarshal(bytes);
    }
}
