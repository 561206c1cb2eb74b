/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.utils.events;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Base of an adapter's connection: the dynamic connection properties given when connecting, and
 * one HTTP client for the connection.
 */
public abstract class AbstractConnectionManager {

    private Map<String, Object> dynamicConnectionProperties = new HashMap<>();

    private CloseableHttpClient httpClient;

    public void setDynamicConnectionProperties(Map<String, Object> dynamicConnectionProperties) {
        this.dynamicConnectionProperties =
                dynamicConnectionProperties == null ? new HashMap<>() : dynamicConnectionProperties;
    }

    public boolean isDynamicConnectionProperty(String name) {
        return dynamicConnectionProperties.containsKey(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getDynamicConnectionProperty(String name) {
        return (T) dynamicConnectionProperties.get(name);
    }

    public synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClients.createDefault();
        }
        return httpClient;
    }
}
