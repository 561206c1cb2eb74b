package com.wellato.adapter.raml.crud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.adapter.commons.custom.JsonResponseHandler;
import com.wellato.adapter.commons.utils.events.EventNotifier;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;
import com.wellato.adapter.raml.RAMLConstants;
import com.wellato.adapter.raml.RAMLResource;
import com.wellato.adapter.raml.RAMLResourceFieldMetaData;
import com.wellato.adapter.raml.RAMLUtils;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class to process the HTTP methods and
 * to execute the HTTP calls and process its response.
 */
public class RAMLCrudHelper {

    private static final Logger LOGGER = Logger.getLogger(RAMLCrudHelper.class);

    /**
     * This method parses the entities from read response
     * and updates these entities with respective property values.
     *
     * @param responseString Read response string
     * @param resource Metadata object of the resource being read
     * @return The list of parsed entities
     * @throws DataAdapterException is thrown in case of any exception
     */
    public EntityList processResponse(String responseString, RAMLResource resource) throws DataAdapterException {
        EntityList entityList = new EntityList();
        try {
            List<String> rootElement = resource.getRootElementList();
            String contentType = resource.getContentType();
            // Only an exact, case-insensitive "application/json" is accepted here; a value with
            // parameters such as "application/json; charset=utf-8" does not match and is rejected.
            if (!RAMLConstants.CONTENT_TYPE_JSON.equalsIgnoreCase(contentType)) {
                throw new DataAdapterException("Metadata for entity " + resource.getDisplayName() + " has an unrecognized content type: '" + contentType + "'");
            }
            this.processJsonResponse(responseString, rootElement, entityList, resource);
            return entityList;

        } catch (DataAdapterException ex) {
            LOGGER.E().errorLog(Logger.T, "{}", ex);
            throw ex;
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            throw new DataAdapterException("Exception while parsing read response: " + e.getMessage(), e);
        }
    }

    /**
     * This method builds the payload from the values present in properties of entity and
     * stringifies the payload to support json content type.
     *
     * @param resource The resource metadata object for which payload will be constructed
     * @param entity The entity from which property values will be populated to the payload
     * @return The stringified payload
     */
    public String buildPayload(RAMLResource resource, Entity entity) throws DataAdapterException {
        List<RAMLResourceFieldMetaData> fieldList = resource.getRamlResourceMetaData();
        String fieldName;
        FieldType fieldType;
        Object fieldValue;
        JsonObject jsonObject = new JsonObject();
        JsonElement jsonElement = null;

        // Fields are written in metadata order; entity values whose names are not in the metadata
        // list are never sent.
        for (RAMLResourceFieldMetaData field : fieldList) {
            fieldName = field.getName();
            fieldType = field.getFieldType();
            fieldValue = entity.getFieldValue(fieldName);
            // A null value leaves the key out of the payload rather than writing a JSON null.
            if (fieldValue == null) {
                continue;
            }
            // The casts need the value to already hold the matching Java type (for example a
            // String for STRING); a mismatch throws ClassCastException, which is not caught here.
            if (FieldType.STRING.equals(fieldType)) {
                jsonElement = new JsonPrimitive((String) fieldValue);
            } else if (FieldType.BOOLEAN.equals(fieldType)) {
                jsonElement = new JsonPrimitive((Boolean) fieldValue);
            } else if (FieldType.INT.equals(fieldType)) {
                jsonElement = new JsonPrimitive((Number) fieldValue);
            } else if (FieldType.DOUBLE.equals(fieldType)) {
                jsonElement = new JsonPrimitive((Number) fieldValue);
            } else {
                // One unsupported field type aborts the whole payload, not just that field.
                throw new DataAdapterException("FieldType not supported " + fieldType.toString());
            }
            jsonObject.add(fieldName, jsonElement);
        }
        return jsonObject.toString();
    }

    /**
     * This method process the request and executes with respective HTTP clients
     * and services requests and the response and return the response as JSOn Element
     *
     * @param resource Metadata object of resource for which the HTTP request is being executed
     * @param context The request context
     * @param httpRequest The HTTP request to execute
     * @param notifier Event notifier holding the connection manager
     * @return The JSON response
     * @throws DataAdapterException is thrown in case of any exception
     */
    public JsonObject invokeMethod(RAMLResource resource, Context context, HttpRequestBase httpRequest, EventNotifier notifier)
            throws DataAdapterException {
        CloseableHttpClient httpClient = notifier.getAbstractConnectionManager().getHttpClient();
        // The request event fires before execution, so listeners can see or adjust the request
        // before it is sent.
        notifier.notifyRequestEvent(context, httpRequest);
        // The response is closed when this block exits, so prepareJson must finish reading the
        // body inside it.
        try (CloseableHttpResponse response = httpClient.execute(httpRequest)) {
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 2xx passes. A 204 passes this check but has no body, so the content-type check
            // below rejects it.
            if (statusCode < 200 || statusCode > 299) {
                throw new DataAdapterException("Response status: " + response.getStatusLine().getStatusCode() + "errorMessage "
                        + response.getStatusLine());
            }
            // This is a substring match, so "application/json; charset=UTF-8" passes, unlike the
            // exact check in processResponse.
            if (entity == null || entity.getContentType() == null
                    || !entity.getContentType().getValue().contains(RAMLConstants.CONTENT_TYPE_JSON)) {
                throw new DataAdapterException("Content Type not supported: "
                        + (entity == null || entity.getContentType() == null ? null : entity.getContentType().getValue()));
            }
            return JsonResponseHandler.prepareJson(response, context, notifier);
        } catch (Exception ex) {
            throw new DataAdapterException("Exception occured in http request: " + ex);
        }

    }

    /**
     * This method sets the request payload into entity property of HTTP PUT and POST requests.
     *
     * @param resource Metadata object of resource for which the HTTP requests is being executed
     * @param entity entity whose property values are to be set as payload in the entity
     * @param crudHelper CRUD helper object to be used for building payload for the provided entity
     * @param httpRequest The HTTP request object for which the payload will be set
     * @throws DataAdapterException is thrown in case of any exception
     */
    public void setRequestPayload(RAMLResource resource, Entity entity, RAMLCrudHelper crudHelper,
            HttpEntityEnclosingRequestBase httpRequest) throws DataAdapterException {
        // The payload comes from the crudHelper argument, not this instance, and is sent as
        // application/json in UTF-8.
        httpRequest.setEntity(new StringEntity(crudHelper.buildPayload(resource, entity), ContentType.APPLICATION_JSON));
    }

    /**
     * This method parses the read response once it is converted into JSON.
     * It extracts the list of field values for all the entity objects present in the response.
     *
     * @param responseString Read response string
     * @param rootElement path of object in the read maethod response
     * @param entityList The list of entities for which the parsed data is to be updated
     * @param resource Metadata object of read method by using which response has to be parsed
     * @throws DataAdapterException is thrown in case of any exception
     */
    private void processJsonResponse(String responseString, List<String> rootElement, EntityList entityList,
            RAMLResource resource) throws DataAdapterException {
        try {
            // The body must be a top-level JSON object; a top-level array throws here and is
            // wrapped below.
            JSONObject jsonResponse = new JSONObject(responseString);
            List<JSONObject> entityNodeList = new ArrayList<>();

            // Each call's returned list replaces the running list and is passed into the next
            // call. With no root path, the whole response becomes a single entity.
            if ((rootElement != null && !rootElement.isEmpty())) {
                for (String key : rootElement) {
                    entityNodeList = RAMLUtils.getJsonObjectsByName(jsonResponse, key, entityNodeList);
                }
            } else {
                entityNodeList.add(jsonResponse);
            }
            List<RAMLResourceFieldMetaData> readableFieldList = resource.getRamlResourceMetaData();
            // One entity is built per node. An empty node list yields an empty EntityList rather
            // than an error.
            for (JSONObject entityNode : entityNodeList) {
                RAMLEntity entity = new RAMLEntity(resource);
                this.processJsonNode(entity, readableFieldList, entityNode);
                entityList.addEntity(entity);
            }
        } catch (Exception e) {
            // processResponse logs this exception again and rethrows it unchanged.
            LOGGER.E().errorLog(Logger.T, "{}", e);
            throw new DataAdapterException("Error parsing resource action schema JSON: " + e.getMessage(), e);
        }

    }

    /**
     * This method processes the json node and updates the entity using the readable fields.
     *
     * @param entity The entity for which the property values are be updated
     * @param readableFieldList List of properties that are to be used for updating the entity
     * @param node The entity node object that has to be processed
     *
     * @return The updated entity
     */
    private Entity processJsonNode(Entity entity, List<RAMLResourceFieldMetaData> readableFieldList,
            JSONObject node) {
        // JSONObject key order is unspecified. When flattening produces the same key twice, the
        // value that wins depends on iteration order.
        JSONArray nodeNames = node.names();
        // names() is null for an object without keys
        if (nodeNames == null) {
            return entity;
        }
        for (int i = 0; i < nodeNames.length(); i++) {
            String key = nodeNames.optString(i);
            Object value = node.opt(key);
            RAMLResourceFieldMetaData field = null;
            // The metadata only decides whether a nested object is flattened; every key is stored
            // on the entity whether or not it is a declared field.
            for (RAMLResourceFieldMetaData readableField : readableFieldList) {
                if (key.equals(readableField.getName())) {
                    field = readableField;
                    break;
                }
            }
            String stringValue = null;
            // A nested object under an undeclared key has its keys merged into the same entity.
            // The outer key is then stored as null.
            if (field == null && value != null && value instanceof JSONObject) {
                entity = processJsonNode(entity, readableFieldList, (JSONObject)value);
            } else {
                // Values are always stored as strings. Numbers become their text, arrays their
                // JSON text, and JSONObject.NULL becomes "null".
                stringValue = String.valueOf(value);
            }
            entity.setFieldValue(key, stringValue);
        }
        return entity;
    }
}
