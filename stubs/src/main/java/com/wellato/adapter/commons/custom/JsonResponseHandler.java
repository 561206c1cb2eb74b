/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.custom;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.adapter.commons.utils.events.EventNotifier;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Reads a JSON response.
 */
public final class JsonResponseHandler {

    private JsonResponseHandler() {
    }

    /**
     * The response body parsed as a JSON object; any other body is refused.
     */
    public static JsonObject prepareJson(CloseableHttpResponse response, Context context, EventNotifier notifier)
            throws DataAdapterException {
        String body = null;
        try {
            body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new DataAdapterException("Response is not a JSON object: " + body, e);
        }
    }
}
