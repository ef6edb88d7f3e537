/*
 * Server reply read from JSON that counts as ok only when it carries a url.
 */
package com.renririx.biathlonmania.server;

import com.google.gson.annotations.SerializedName;

public class WebResponse extends Response {

    @SerializedName("url")
    String url;

    @Override
    public boolean isOk() {
        return url != null;
    }
}
