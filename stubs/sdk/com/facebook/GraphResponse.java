// Stand-in for the Facebook SDK's GraphResponse (the real SDK is not served here).
package com.facebook;

public class GraphResponse {
    public GraphResponse() {
    }
}
