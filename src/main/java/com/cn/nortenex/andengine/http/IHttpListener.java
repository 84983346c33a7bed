/*
 * Declares callbacks that consume an HTTP response body stream or an error message.
 */
package com.cn.nortenex.andengine.http;

import java.io.IOException;
import java.io.InputStream;

public interface IHttpListener {

    /**
     * Implementations may let read failures propagate as IOException.
     */
    public void decode(InputStream in) throws IOException;

    public void handleError(String error) throws IOException;

}
