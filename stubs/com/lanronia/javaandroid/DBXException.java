/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

/** Any failure of a remote call: no connection, a refusal, an error reply. */
public class DBXException extends Exception {

    public DBXException(String message) {
        super(message);
    }

    public DBXException(String message, Throwable cause) {
        super(message, cause);
    }
}
