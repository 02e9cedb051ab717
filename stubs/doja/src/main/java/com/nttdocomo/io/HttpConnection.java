// Stand-in for the DoJa device runtime (not the real one): an HTTP connection.
package com.nttdocomo.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public interface HttpConnection extends StreamConnection {
    String GET = "GET";
    String POST = "POST";

    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    /** Sends the request, with what was written to openOutputStream as its body. */
    void connect() throws IOException;

    int getResponseCode() throws IOException;

    String getHeaderField(String name) throws IOException;
}
