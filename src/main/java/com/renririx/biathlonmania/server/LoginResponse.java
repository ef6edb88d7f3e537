/*
 * Login reply, mapped from JSON by the Gson field names. On top of Response's error code, it
 * carries the user's profile and the sessionToken that Server attaches to later requests.
 */
package com.renririx.biathlonmania.server;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends Response {

    @SerializedName("userId")
    public long userId;

    @SerializedName("name")
    public String name;

    @SerializedName("level")
    public int level;

    @SerializedName("email")
    public String email;

    @SerializedName("fbName")
    public String fbName;

    @SerializedName("lang")
    public String lang;

    @SerializedName("audio")
    public int audio;

    @SerializedName("sessionToken")
    public String sessionToken;
}
