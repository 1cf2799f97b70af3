/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

/** The HTTP method a command is sent with. */
public enum DSHTTPRequestType {
    GET, POST
}
