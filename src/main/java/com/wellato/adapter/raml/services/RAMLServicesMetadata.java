/*
 * Holds the description of one RAML-defined service call and performs that call. The description
 * covers the name, URL, HTTP method, version, headers, and the query, URI and response parameter
 * maps. invoke looks up the registered copy of the service by display name in the connection
 * manager and builds the final URL from its URL, query parameters and URI parameters. It then
 * picks a request processor for the method and executes it with the headers, the basic-auth flag,
 * the response map and an event notifier bound to the connection. setHeaderMap keeps the header
 * map and the header list in step.
 */
package com.wellato.adapter.raml.services;

import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.meta.QualifiedName;
import com.wellato.adapter.annotations.meta.Transient;
import com.wellato.adapter.annotations.service.Headers;
import com.wellato.adapter.annotations.service.Invoke;
import com.wellato.adapter.annotations.service.ServiceInput;
import com.wellato.adapter.annotations.service.ServiceOutput;
import com.wellato.adapter.annotations.service.ServiceType;
import com.wellato.adapter.commons.custom.CustomHeader;
import com.wellato.adapter.commons.custom.HttpJsonRequestProcessor;
import com.wellato.adapter.commons.custom.HttpRequestSelectorFactory;
import com.wellato.adapter.commons.utils.AdapterUtils;
import com.wellato.adapter.commons.utils.events.EventNotifier;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.raml.RAMLConnectionManager;
import com.wellato.adapter.raml.RAMLHeader;
import com.wellato.adapter.raml.RAMLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.raml.model.parameter.QueryParameter;
import org.raml.model.parameter.UriParameter;

@ServiceType(pluralName = "Services")
public class RAMLServicesMetadata {
    @Name
    private String displayName;
    @QualifiedName
    private String qualifiedName;

    @Transient
    private String url;

    @Transient
    private String version;

    @Transient
    private String method;

    /**
     * The input and output type lists start empty rather than null, so callers can read them
     * before any setter runs.
     */
    @ServiceInput
    private List<Object> inputTypes = new ArrayList<Object>();

    @ServiceOutput
    private List<Object> outputTypes = new ArrayList<Object>();

    @Transient
    private Map<String, ? extends CustomHeader> headerMap;

    /**
     * Starts empty so that setHeaderMap can append to it without any prior setup.
     */
    @Headers
    private List<RAMLHeader> listOfHeaders = new ArrayList<RAMLHeader>();

    @Transient
    private Map<String, QueryParameter> queryParamMap;

    @Transient
    private Map<String, UriParameter> uriParamMap;

    @Transient
    private Map<String, String> responseMap;

    @Transient
    private boolean isBasicAuthProtected;

    /**
     * @return the responseMap
     */
    public Map<String, String> getResponseMap() {
        return responseMap;
    }

    /**
     * @param responseMap the responseMap to set
     */
    public void setResponseMap(Map<String, String> responseMap) {
        this.responseMap = responseMap;
    }

    /**
     * @return the queryParamMap
     */
    public Map<String, QueryParameter> getQueryParamMap() {
        return queryParamMap;
    }

    /**
     * @param queryParamMap the queryParamMap to set
     */
    public void setQueryParamMap(Map<String, QueryParameter> queryParamMap) {
        this.queryParamMap = queryParamMap;
    }

    public void setUriParamMap(Map<String, UriParameter> uriParamMap) {
        this.uriParamMap = uriParamMap;
    }

    public Map<String, UriParameter> getUriParamMap() {
        return uriParamMap;
    }

    /**
     * Only the display name is set here, and invoke uses it as the key for finding the registered
     * service.
     */
    public RAMLServicesMetadata(String name) {
        this.displayName = name;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInputTypes(List<Object> inputTypes) {
        this.inputTypes = inputTypes;
    }

    public void setOutputTypes(List<Object> outputTypes) {
        this.outputTypes = outputTypes;
    }

    public List<Object> getInputTypes() {
        return inputTypes;
    }

    public List<Object> getOutputTypes() {
        return outputTypes;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public Map<String, ? extends CustomHeader> getHeaderMap() {
        return headerMap;
    }

    /**
     * Keeps the map and copies each header value into listOfHeaders, skipping values already
     * present by equals. Repeated calls therefore add only new headers, and headers dropped from a
     * later map stay in the list.
     */
    public void setHeaderMap(Map<String, RAMLHeader> headerMap) {
        this.headerMap = headerMap;

        // create List of headers
        for (Map.Entry<String, RAMLHeader> entry : headerMap.entrySet()) {
            RAMLHeader header = entry.getValue();
            if (!listOfHeaders.contains(header)) {
                listOfHeaders.add(header);
            }
        }
    }

    public List<RAMLHeader> getListOfHeaders() {
        return listOfHeaders;
    }

    public void setListOfHeaders(List<RAMLHeader> listOfHeaders) {
        this.listOfHeaders = listOfHeaders;
    }

    public boolean isBasicAuthProtected() {
        return isBasicAuthProtected;
    }

    public void setBasicAuthProtected(boolean isBasicAuth) {
        this.isBasicAuthProtected = isBasicAuth;
    }

    /**
     * Reads every call detail from the service registered under this display name, not from this
     * object's own fields. It returns the map produced by the executed request.
     */
    @Invoke
    public Map<String, Object> invoke(Map<String, Object> inputMap, RAMLConnectionManager connectionProperties,
            Context context) throws DataAdapterException {
        if (null == connectionProperties) {
            throw new DataAdapterException("RAML Connection properties is null");
        }

        RAMLServicesMetadata service = connectionProperties.getServiceMap().get(displayName);
        // The stored URL goes through dynamic host replacement before any parameters are added.
        String serviceUrl = AdapterUtils.replaceDynamicHost(service.getUrl(), connectionProperties);

        String queryParamString =
                RAMLUtils.processQueryParams(inputMap, service.getQueryParamMap(), connectionProperties);
        // A blank, empty or null query string adds nothing, so no trailing "?" appears.
        if (StringUtils.isNotBlank(queryParamString)) {
            serviceUrl = serviceUrl.concat("?" + queryParamString);
        }
        // URI parameters and the version are applied after the query string, so this step receives
        // the URL with the query already attached.
        serviceUrl = RAMLUtils.setUriParamsInUrl(inputMap, serviceUrl, service.getUriParamMap(), service.getVersion(),
                connectionProperties);

        // The request processor is chosen from both the input map and the service's HTTP method.
        HttpJsonRequestProcessor request = HttpRequestSelectorFactory.getRequestType(inputMap, service.getMethod());
        // The notifier is bound to the connection manager before it is handed to the request.
        EventNotifier notifier = new EventNotifier();
        notifier.setAbstractConnectionManager(connectionProperties);
        // Headers are passed together with the basic-auth flag, and the notifier, input, URL,
        // context, headers and response map are all set before execute runs the request.
        return request.withNotifier(notifier).withInputMap(inputMap).withHttpUrl(serviceUrl)
                .withContext(context).withHeaders(service.getHeaderMap(), service.isBasicAuthProtected())
                .withResponseMap(service.getResponseMap()).execute();
    }

    /**
     * Composes the URL from a base URL and a URI through AdapterUtils.prepareUrl, and invoke later
     * applies host replacement and parameters to this stored value.
     */
    public void setUrl(String baseUrl, String uri) {
        this.url = AdapterUtils.prepareUrl(baseUrl, uri);
    }
}
