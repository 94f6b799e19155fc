package com.dordeno.xyvideoplayer.proxy.headers;

import java.util.Map;

/**
 * A header injector, responsible for providing additional headers that should be sent along with
 * the request.
 */
public interface HeaderInjector {
    /**
     * The url is passed in, so the returned headers may differ per request.
     */
    Map<String, String> getHeaders(String url);
}
