/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.utils;

import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

/**
 * Helpers for names and URLs that adapters share.
 */
public final class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * Each character other than a letter, a digit or an underscore becomes an underscore.
     */
    public static String replaceSpecialCharacters(String name) {
        return name.replaceAll("[^\\p{L}\\p{Nd}_]", "_");
    }

    /**
     * Joins a base URL and a path with exactly one slash; a null part counts as empty.
     */
    public static String prepareUrl(String baseUrl, String path) {
        String base = baseUrl == null ? "" : baseUrl.replaceAll("/+$", "");
        String tail = path == null ? "" : path.replaceAll("^/+", "");
        return base + "/" + tail;
    }

    /**
     * Appends name=value, URL-encoded, with an ampersand between pairs. A null value appends
     * nothing.
     */
    public static StringBuilder formQueryParamUrl(StringBuilder query, String name, String value) {
        if (value != null) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /**
     * Where the connection has a dynamic property "host", its value replaces the URL's host and
     * port.
     */
    public static String replaceDynamicHost(String url, AbstractConnectionManager connectionManager) {
        if (!connectionManager.isDynamicConnectionProperty("host")) {
            return url;
        }
        String host = String.valueOf((Object) connectionManager.getDynamicConnectionProperty("host"));
        return url.replaceFirst("^([A-Za-z][A-Za-z0-9+.-]*://)[^/?#]*", "$1" + Matcher.quoteReplacement(host));
    }
}
