/*
 * Chain-of-responsibility contract: an interceptor reads the request and timeouts from its Chain
 * and may call proceed to pass a request on and get the NetworkResponse.
 */
package com.welsabex.support;

import java.io.IOException;

public interface Interceptor {
  NetworkResponse intercept(Chain chain) throws IOException;

  interface Chain {
    Request request();

    int connectTimeout();

    int readTimeout();

    int writeTimeout();

    NetworkResponse proceed(Request request) throws IOException;
  }
}
