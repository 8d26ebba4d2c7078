/*
 * Builds a WebDAV PROPFIND request for the Apache HTTP client. The constructor sets Depth 1,
 * parses the URI and declares an XML body, and getMethod supplies the verb.
 */
package com.Renrivo.android.Helpers;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpPropFind extends HttpEntityEnclosingRequestBase {

    public HttpPropFind(String uri) {
        super();
        this.setDepth(1);
        // URI.create throws IllegalArgumentException for a malformed string.
        this.setURI(URI.create(uri));
        this.setHeader("Content-Type", "text/xml");
    }

    public String getMethod() {
        return "PROPFIND";
    }

    public void setDepth(int i) {
        this.setHeader("Depth", String.valueOf(i));
    }
}
