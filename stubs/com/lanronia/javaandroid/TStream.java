/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

import java.io.ByteArrayInputStream;

/** A stream made from bytes, sent as the body of a POST command. */
public class TStream extends ByteArrayInputStream {

    public TStream(byte[] buf) {
        super(buf);
    }
}
