/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.custom;

import java.util.Map;

/**
 * Chooses the request processor for a service call.
 */
public final class HttpRequestSelectorFactory {

    private HttpRequestSelectorFactory() {
    }

    /**
     * Every call here sends and receives JSON, so one processor serves each HTTP method.
     */
    public static HttpJsonRequestProcessor getRequestType(Map<String, Object> inputMap, String method) {
        return new HttpJsonRequestProcessor(method);
    }
}
