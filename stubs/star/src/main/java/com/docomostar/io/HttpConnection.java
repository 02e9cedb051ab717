// Stand-in for the Star runtime's HTTP connection (a device, not rebuilt); Connector opens it over java.net.
package com.docomostar.io;

import java.io.IOException;

public interface HttpConnection extends javax.microedition.io.StreamConnection {
    String GET = "GET", POST = "POST";
    int HTTP_OK = 200;

    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    int getResponseCode() throws IOException;

    String getHeaderField(String name);
}
