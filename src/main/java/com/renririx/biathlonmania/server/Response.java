/*
 * Base reply holding the server's error code, where 0 means success.
 */
package com.renririx.biathlonmania.server;

import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("error")
    public int error;

    public boolean isOk() {
        return error == 0;
    }
}
