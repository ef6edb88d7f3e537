/*
 * Response whose success test is only that the JSON token field is non-null.
 */
package com.renririx.biathlonmania.server;

import com.google.gson.annotations.SerializedName;

public class VideoTokenResponse extends Response{

    @SerializedName("token")
    public String token;

    public String getToken(){
        return token;
    }

    @Override
    public boolean isOk() {
        return token != null;
    }
}
