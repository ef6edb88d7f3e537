/*
 * Gson TypeToken subclass that captures the Response type for deserialization.
 */
package com.renririx.biathlonmania.server;

import com.google.gson.reflect.TypeToken;

final class ResponseTypeToken extends TypeToken<Response>{
}
