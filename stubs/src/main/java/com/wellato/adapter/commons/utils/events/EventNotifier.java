/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.utils.events;

import com.wellato.adapter.model.Context;
import com.wellato.mobilefabric.temenos.Logger;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Tells the host of each request an adapter sends, on behalf of one connection.
 */
public class EventNotifier {

    private static final Logger LOGGER = Logger.getLogger(EventNotifier.class);

    private AbstractConnectionManager abstractConnectionManager;

    public AbstractConnectionManager getAbstractConnectionManager() {
        return abstractConnectionManager;
    }

    public void setAbstractConnectionManager(AbstractConnectionManager abstractConnectionManager) {
        this.abstractConnectionManager = abstractConnectionManager;
    }

    public void notifyRequestEvent(Context context, HttpRequestBase request) {
        LOGGER.I().infoLog(Logger.T, "Request: {}", request.getRequestLine());
    }
}
