/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;
import com.wellato.adapter.commons.utils.events.EventNotifier;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Sends one service call as JSON and reads its JSON answer.
 */
public class HttpJsonRequestProcessor {

    private static final String USER_ID = "userid";
    private static final String PASSWORD = "pwd";

    private final String method;
    private EventNotifier notifier;
    private Map<String, Object> inputMap = new LinkedHashMap<>();
    private String httpUrl;
    private Context context;
    private Map<String, ? extends CustomHeader> headers;
    private boolean basicAuth;
    private Map<String, String> responseMap;

    public HttpJsonRequestProcessor(String method) {
        this.method = method.toUpperCase();
    }

    public HttpJsonRequestProcessor withNotifier(EventNotifier notifier) {
        this.notifier = notifier;
        return this;
    }

    public HttpJsonRequestProcessor withInputMap(Map<String, Object> inputMap) {
        this.inputMap = inputMap;
        return this;
    }

    public HttpJsonRequestProcessor withHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
        return this;
    }

    public HttpJsonRequestProcessor withContext(Context context) {
        this.context = context;
        return this;
    }

    public HttpJsonRequestProcessor withHeaders(Map<String, ? extends CustomHeader> headers, boolean basicAuth) {
        this.headers = headers;
        this.basicAuth = basicAuth;
        return this;
    }

    public HttpJsonRequestProcessor withResponseMap(Map<String, String> responseMap) {
        this.responseMap = responseMap;
        return this;
    }

    /**
     * Sends the request with the connection's client and returns the response's JSON object as a
     * map. Inputs used for headers or Basic Authentication are not sent in the body.
     */
    public Map<String, Object> execute() throws DataAdapterException {
        AbstractConnectionManager connection = notifier.getAbstractConnectionManager();
        Map<String, Object> bodyInputs = new LinkedHashMap<>(inputMap);
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return method;
            }
        };
        try {
            request.setURI(URI.create(httpUrl));
        } catch (IllegalArgumentException e) {
            throw new DataAdapterException("Invalid URL " + httpUrl, e);
        }
        if (headers != null) {
            for (CustomHeader header : headers.values()) {
                String name = header.getName();
                Object input = bodyInputs.remove(name);
                Object value = connection.isDynamicConnectionProperty(name)
                        ? connection.getDynamicConnectionProperty(name) : input != null ? input : header.getDefaultValue();
                if (value != null) {
                    request.setHeader(name, String.valueOf(value));
                }
            }
        }
        if (basicAuth) {
            String credentials = bodyInputs.remove(USER_ID) + ":" + bodyInputs.remove(PASSWORD);
            request.setHeader("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            request.setEntity(new StringEntity(new Gson().toJson(bodyInputs), ContentType.APPLICATION_JSON));
        }
        notifier.notifyRequestEvent(context, request);
        try (CloseableHttpResponse response = connection.getHttpClient().execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status > 299) {
                String description = responseMap == null ? null : responseMap.get(String.valueOf(status));
                throw new DataAdapterException(
                        "Response status " + status + ": " + (description != null ? description : response.getStatusLine()));
            }
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(
                    JsonResponseHandler.prepareJson(response, context, notifier),
                    new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new DataAdapterException("Request to " + httpUrl + " failed: " + e.getMessage(), e);
        }
    }
}
