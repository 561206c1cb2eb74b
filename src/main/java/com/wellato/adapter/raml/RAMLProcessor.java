/*
 * Turns a parsed RAML model into the adapter's resource metadata: base URL, version, query, URI
 * and header parameters, and per-field metadata read from JSON schemas. To extract fields,
 * getActionSchemas first collects each action's JSON schema, either inline or looked up by name
 * among the document's global schemas. Each schema is then parsed, its top-level primaryKey member
 * is read, and every property is handed to a SchemaField chosen by its type name. The Raml
 * document, set by the constructor or setRaml, is shared state for the header, URI parameter,
 * global schema and primary key lookups, so it must be set first.
 */
package com.wellato.adapter.raml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.raml.schema.SchemaField;
import com.wellato.adapter.raml.schema.SchemaFieldGeneratorFactory;
import com.wellato.adapter.raml.services.RAMLPrimitiveMetaData;
import com.wellato.adapter.raml.services.RAMLServicesMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.raml.model.Action;
import org.raml.model.ActionType;
import org.raml.model.MimeType;
import org.raml.model.Raml;
import org.raml.model.Resource;
import org.raml.model.Response;
import org.raml.model.SecurityScheme;
import org.raml.model.SecuritySchemeDescriptor;
import org.raml.model.parameter.AbstractParam;
import org.raml.model.parameter.Header;
import org.raml.model.parameter.QueryParameter;
import org.raml.model.parameter.UriParameter;

public class RAMLProcessor {

    /**
     * Connector manager instance
     */
    private RAMLConnectionManager ramlConnectionMgr;

    /**
     * Fluent setter that returns this for chaining. It must run before addUriParamToInputTypes or
     * addQueryParamToInputTypes, because both consult the manager for every parameter key.
     */
    public RAMLProcessor withConnectionManager(RAMLConnectionManager ramlConnectionManager){
        this.ramlConnectionMgr = ramlConnectionManager;
        return  this;

    }

    public RAMLProcessor() {
    }

    public RAMLProcessor(Raml raml) {
        this.raml = raml;
    }

    /**
     * Reference to the RAML document
     */
    private Raml raml;

    public Raml getRaml() {
        return raml;
    }

    public void setRaml(Raml raml) {
        this.raml = raml;
    }

    /**
     * True only when two conditions hold. The first action that yields a schema must declare a
     * top-level primaryKey. The resource must also have no query parameters (taken from the last
     * action in the map) and no URI parameters, counting base URI and ancestor parameters.
     */
    public boolean isObject(Map<ActionType, Action> actionsMap, Resource resource) {
        return isPrimaryKeyPresent(actionsMap) && isObjectAttribute(actionsMap, resource);

    }

    /**
     * Takes headers from every security scheme declared in the document, not only the action's
     * own, and then from the action's headers. Action headers are put last, so one with the same
     * name replaces a security-scheme header. A null serviceMetadata drops the Basic
     * Authentication inputs.
     */
    public Map<String, RAMLHeader> getHeaders(Action action, RAMLServicesMetadata serviceMetadata) {
        Map<String, RAMLHeader> headerMap = new HashMap<String, RAMLHeader>();
        List<Map<String, SecurityScheme>> securitySchemes = raml.getSecuritySchemes();

        for (Map<String, SecurityScheme> securitySchemeMap : securitySchemes) {
            for (Map.Entry<String, SecurityScheme> securityScheme : securitySchemeMap.entrySet()) {
                addSecurityMetadata(serviceMetadata, headerMap, securityScheme);
            }
        }
        if (action.getHeaders() != null) {
            for (Map.Entry<String, Header> header : action.getHeaders().entrySet()) {
                RAMLHeader ramlHeader = new RAMLHeader(header.getKey());
                ramlHeader.setDefaultValue(header.getValue().getDefaultValue());
                headerMap.put(header.getKey(), ramlHeader);

            }
        }
        return headerMap;
    }

    /**
     * Gets field metadata for the entity/resource
     *
     * @param resource   Entity metadata to get resource (url) details
     * @param actionsMap Actions map containing the details of the actions
     * @return List of RAML Resource Field metadata
     * @throws DataAdapterException
     */
    public List<RAMLResourceFieldMetaData> getResourceFieldMetaData(RAMLResource resource,
            Map<ActionType, Action> actionsMap) throws DataAdapterException {

        Map<String, RAMLSchema> actionSchemaMap = getActionSchemas(actionsMap);
        // When no action has a usable JSON schema the result is null rather than an empty list, so
        // callers must check for null.
        return !actionSchemaMap.isEmpty() ? getSchemaFields(resource, actionSchemaMap) : null;

    }


    /**
     * Accepts either a full schema (fields under "properties") or a bare properties object. Each
     * entry must be a JSON object with a "type": a type name or a list of them.
     */
    public Map<String, RAMLResourceFieldMetaData> getSchemaFields(JsonObject jsonObject, List<String> primaryKeyFieldNames,
            String action, Map<String, RAMLResourceFieldMetaData> fieldMetadataMap, RAMLResource resource) throws DataAdapterException {

        // A null schema object returns the passed map unchanged.
        if (jsonObject != null) {

            // For {"properties":{"id":{"type":"string"}}} the loop sees a single member, id. When
            // a properties member is present, its sibling members are ignored.
            if (jsonObject.getAsJsonObject(RAMLConstants.SCHEMA_PROPERTIES) != null) {
                jsonObject = jsonObject.getAsJsonObject(RAMLConstants.SCHEMA_PROPERTIES);
            }

            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                String fieldKey = entry.getKey();
                JsonObject fieldJson = entry.getValue().getAsJsonObject();
                String fieldType = RAMLUtils.getJsonTypeName(fieldJson.get(RAMLConstants.FIELD_TYPE));

                SchemaField field = SchemaFieldGeneratorFactory.getSchemaField(fieldType, fieldKey);
                // Each SchemaField may add to or rebuild the map, so the reassigned map is
                // threaded from field to field and returned as one result.
                fieldMetadataMap = field.getSchemaField(fieldJson, primaryKeyFieldNames, action, fieldMetadataMap, resource);
            }
        }
        return fieldMetadataMap;
    }

    /**
     * The resource name must already be set, since setUrl combines the base URI with it. Query
     * parameters come from the last action in the map. The header map is replaced once per action,
     * so only the last action's headers remain, and the null service metadata means Basic
     * Authentication adds nothing here.
     */
    public void populateMetaData(RAMLResource ramlResource, Map<ActionType, Action> actionMap) {

        ramlResource.setUrl(raml.getBaseUri());
        ramlResource.setVersion(raml.getVersion());
        ramlResource.setQueryParamMap(getResourceQueryParameter(actionMap));
        ramlResource.setUriParamMap(getUriParams(ramlResource.getResource()));

        for (Action action : actionMap.values()) {
            ramlResource.setHeaderMap(getHeaders(action, null));
        }
    }

    /**
     * Parameters are merged in this order: base URI, then the resource, then its parent, then each
     * further ancestor. putAll replaces existing keys, so for a name defined at several levels the
     * most distant ancestor defining it wins.
     */
    public Map<String, UriParameter> getUriParams(Resource resource) {

        Map<String, UriParameter> uriParameters = new HashMap<String, UriParameter>();
        uriParameters.putAll(raml.getBaseUriParameters());
        uriParameters.putAll(resource.getResolvedUriParameters());
        Resource parentResource = resource.getParentResource();

        while (parentResource != null) {

            Map<String, UriParameter> parentParams = parentResource.getResolvedUriParameters();
            uriParameters.putAll(parentParams);

            parentResource = parentResource.getParentResource();
        }
        return uriParameters;
    }

    /**
     * Adds one primitive input per URI parameter, skipping dynamic connection properties, and
     * returns the same list it was given. A null or empty map leaves the list untouched.
     */
    public List<Object> addUriParamToInputTypes(Map<String, UriParameter> uriParamMap, List<Object> inputTypeList) {

        if (uriParamMap != null && !uriParamMap.isEmpty()) {

            for (Map.Entry<String, UriParameter> entry : uriParamMap.entrySet()) {
                addRAMLPrimitiveMetadata(inputTypeList, entry.getKey(), entry.getValue());
            }
        }
        return inputTypeList;
    }

    /**
     * Keys are action type names such as GET, in the map's iteration order.
     */
    public Map<String, RAMLSchema> getActionSchemas(Map<ActionType, Action> actionsMap) throws DataAdapterException {

        Map<String, RAMLSchema> schemaMap = new LinkedHashMap<String, RAMLSchema>();

        for (ActionType actionType : actionsMap.keySet()) {
            Action action = actionsMap.get(actionType);
            String actionName = actionType.name();

            if (action.hasBody()) {
               getRequestBodySchema(action, actionName, schemaMap);
            }

            // Runs after the request schema and writes under the same key, so an action with both
            // ends up holding its 200 response schema.
            getResponseBodySchema(action, actionName, schemaMap);

        }

        return schemaMap;
    }

    public Map<String, RAMLSchema> getRequestBodySchema(Action action, String actionName, Map<String, RAMLSchema> schemaMap) {
        // Precondition: the action has a body, as getActionSchemas checks before calling. Only the
        // JSON media type with a non-blank schema is used.
        MimeType requestSchemaType = action.getBody().get(RAMLConstants.CONTENT_TYPE_JSON);
        if (action.hasBody() && requestSchemaType != null && StringUtils.isNotBlank(requestSchemaType.getSchema())) {
            String actionSchema = requestSchemaType.getSchema();
            schemaMap = getJsonSchema(actionName, actionSchema, schemaMap);
        }
        return schemaMap;
    }

    /**
     * Global schemas form a list of maps. The first map containing the name supplies the
     * definition, and null means no such schema is declared.
     */
    public String getGenericSchema(String schemaName) {

        List<Map<String, String>> schemaList = raml.getSchemas();
        for (Map<String, String> schemaEntry : schemaList) {
            if (schemaEntry.containsKey(schemaName)) {
                return schemaEntry.get(schemaName);
            }
        }
        return null;
    }

    /**
     * Each action replaces the previous result, so the last action's query parameters are
     * returned. An empty action map gives null.
     */
    public Map<String, QueryParameter> getResourceQueryParameter(Map<ActionType, Action> actionMap) {
        Map<String, QueryParameter> queryParamMap = null;
        for (ActionType actionType : actionMap.keySet()) {
            Action action = actionMap.get(actionType);
            queryParamMap = action.getQueryParameters();

        }
        return queryParamMap;
    }

    /**
     * Applies the same dynamic-property filtering as addUriParamToInputTypes, here for query
     * parameters.
     */
    public List<Object> addQueryParamToInputTypes(Map<String, QueryParameter> queryParamMap, List<Object> inputTypeList) {

        if (queryParamMap != null && !queryParamMap.isEmpty()) {

            for (Map.Entry<String, QueryParameter> entry : queryParamMap.entrySet()) {
                addRAMLPrimitiveMetadata(inputTypeList, entry.getKey(), entry.getValue());
            }
        }
        return inputTypeList;
    }

    /**
     * Adds the security tokens into the input types
     */
    private void addSecurityMetadata(RAMLServicesMetadata serviceMetadata, Map<String, RAMLHeader> headerMap,
            Map.Entry<String, SecurityScheme> securityScheme) {
        // Only the scheme types OAuth 2.0 and Basic Authentication are handled; any other type
        // contributes nothing.
        if ("OAuth 2.0".equals(securityScheme.getValue().getType())) {
            // describedBy is optional: a scheme without it adds no headers.
            SecuritySchemeDescriptor describedBy = securityScheme.getValue().getDescribedBy();
            Map<String, Header> headers = describedBy == null ? Map.of() : describedBy.getHeaders();
            for (Map.Entry<String, Header> header : headers.entrySet()) {
                RAMLHeader ramlHeader = new RAMLHeader(header.getKey());
                ramlHeader.setDefaultValue(header.getValue().getDefaultValue());
                // A later scheme, or the action's own header with the same name, replaces this
                // entry.
                headerMap.put(header.getKey(), ramlHeader);
            }
        } else if ("Basic Authentication".equals(securityScheme.getValue().getType())) {
            // Basic Authentication adds user id and password inputs to the service metadata
            // instead of headers, and marks the service as basic-auth protected.
            RAMLPrimitiveMetaData userIdSvc = new RAMLPrimitiveMetaData("userid");
            RAMLPrimitiveMetaData pwdSvc = new RAMLPrimitiveMetaData("pwd");

            if (serviceMetadata != null) {
                serviceMetadata.getInputTypes().add(userIdSvc);
                serviceMetadata.getInputTypes().add(pwdSvc);
                serviceMetadata.setBasicAuthProtected(true);
            }
        }
    }

    /**
     * Parses each action's JSON schema and merges all the fields into one list. Null schemas and
     * non-JSON schemas are skipped.
     */
    private List<RAMLResourceFieldMetaData> getSchemaFields(RAMLResource resource, Map<String, RAMLSchema> actionSchemaMap)
            throws DataAdapterException {

        List<RAMLResourceFieldMetaData> metaDataList = new ArrayList<RAMLResourceFieldMetaData>();
        for (String action : actionSchemaMap.keySet()) {

            RAMLSchema schemaObj = actionSchemaMap.get(action);
            Map<String, RAMLResourceFieldMetaData> resourceFieldMetadataMap = null;
            if (schemaObj != null) {
                if (RAMLConstants.CONTENT_TYPE_JSON.equals(schemaObj.getContentType())) {

                    resourceFieldMetadataMap = processJsonSchema(schemaObj.getSchema(), action, resource);
                    // The content type is set only if at least one JSON schema is processed.
                    resource.setContentType(RAMLConstants.CONTENT_TYPE_JSON);
                    for (Map.Entry<String, RAMLResourceFieldMetaData> field : resourceFieldMetadataMap.entrySet()) {
                        // contains relies on the case-insensitive name equality of
                        // RAMLResourceFieldMetaData. A field named id in the GET schema and ID in
                        // the POST schema is therefore added once, keeping the first occurrence in
                        // action order.
                        if (metaDataList.isEmpty() || !metaDataList.contains(field.getValue())) {
                            metaDataList.add(field.getValue());
                        }
                    }
                }
            }
        }
        return metaDataList;
    }

    private Map<String, RAMLSchema> getResponseBodySchema(Action action, String actionName, Map<String, RAMLSchema> schemaMap) {
        // Only the JSON body of the 200 response is considered; other status codes and media types
        // are ignored.
        Response response = action.getResponses().get(RAMLConstants.HTTP_STATUS_200);
        if (response != null && response.hasBody()) {
            MimeType responseSchemaType = response.getBody().get(RAMLConstants.CONTENT_TYPE_JSON);
            if (responseSchemaType != null && StringUtils.isNotBlank(responseSchemaType.getSchema())) {
                String actionSchema = responseSchemaType.getSchema();
                schemaMap = getJsonSchema(actionName, actionSchema, schemaMap);
            }
        }
        return schemaMap;
    }

    private Map<String, RAMLSchema> getJsonSchema(String actionName, String actionSchema,  Map<String, RAMLSchema> schemaMap) {

        RAMLSchema schema = null;

        // An inline schema contains at least one "key": pair; otherwise it names a global schema
        if (actionSchema.matches(RAMLConstants.REGEX_JSON)) {
            schema = new RAMLSchema(RAMLConstants.CONTENT_TYPE_JSON, actionSchema);

        } else {
            // A value that is not inline is treated as the name of a global schema. An unknown
            // name or a blank definition leaves schema null.
            String genericDef = getGenericSchema(actionSchema);
            if (StringUtils.isNotBlank(genericDef)) {
                schema = new RAMLSchema(RAMLConstants.CONTENT_TYPE_JSON, genericDef);
            }
        }

        // The schema is stored even when null and replaces any earlier schema for the same action.
        // getSchemaFields later skips null values.
        schemaMap.put(actionName, schema);
        return schemaMap;
    }


    /**
     * JSON syntax errors are wrapped in DataAdapterException. The primary key list is read from
     * the schema's top level before fields are extracted.
     */
    private Map<String, RAMLResourceFieldMetaData> processJsonSchema(String schema, String action, RAMLResource resource) throws DataAdapterException {

        JsonObject jsonObject;
        try {
            jsonObject = JsonParser.parseString(schema).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            throw new DataAdapterException("Error in json parsing", e);
        }
        return extractFieldsFromSchema(action, jsonObject, getPrimaryKeyMetaData(jsonObject), resource);
    }

    private Map<String, RAMLResourceFieldMetaData> extractFieldsFromSchema(String action, JsonObject jsonObject,
                                                                          List<String> primaryKeyFieldNames, RAMLResource resource) throws DataAdapterException {

        // Each schema starts with a fresh map, so fields from different actions are merged only
        // later, in getSchemaFields.
        Map<String,RAMLResourceFieldMetaData> fieldMetadataMap = new HashMap<>();
        return getSchemaFields(jsonObject, primaryKeyFieldNames, action, fieldMetadataMap, resource);
    }


    /**
     * Returns null when the schema has no primaryKey member. An array gives one name per element,
     * e.g. ["id","code"] gives [id, code]. A string or other primitive gives a single name, while
     * an object or JSON null is rejected.
     */
    private List<String> getPrimaryKeyMetaData(JsonObject jsonObject) throws DataAdapterException {

        List<String> primaryKeyFieldNames=null;


        try {
            JsonElement jsonElement = jsonObject.get(RAMLConstants.JSON_ATTRIBUTE_PRIMARY_KEY);
            if (jsonElement != null) {
                 primaryKeyFieldNames = new ArrayList<>();
                if (jsonElement.isJsonArray()) {
                    for (JsonElement primaryKey : jsonElement.getAsJsonArray()) {
                        primaryKeyFieldNames.add(primaryKey.getAsString());
                    }
                } else if (jsonElement.isJsonPrimitive()) {
                    primaryKeyFieldNames.add(jsonElement.getAsString());
                } else {
                    throw new DataAdapterException("Invalid primary key definition");
                }
            }
        } catch(DataAdapterException ex){
            // Rethrown unchanged so the invalid-definition message is not rewrapped by the generic
            // catch below.
            throw ex;
        }catch (Exception e) {
            // Other failures, such as an array element that is an object, are wrapped with their
            // cause.
            throw new DataAdapterException("Error extracting key primaryKey from JSON Schema", e);
        }
        return primaryKeyFieldNames;
    }

    /**
     * GET actions are judged by their response schema and other actions by their request schema.
     * The loop stops at the first action that yields a schema, and only that schema's top-level
     * primaryKey decides the result. If no action yields a schema, the result is false.
     */
    private boolean isPrimaryKeyPresent(Map<ActionType, Action> actionsMap) {
        String schema = null;
        for (ActionType actionType : actionsMap.keySet()) {
            Action action = actionsMap.get(actionType);
            schema = ActionType.GET.equals(actionType)
                    ? RAMLServiceMetadataHelper.getResponseBodySchema(action, raml)
                     : RAMLServiceMetadataHelper.getRequestBodySchema(action, raml, null);

            if(schema!=null){
                JsonObject jsonObject = JsonParser.parseString(schema).getAsJsonObject();
                return jsonObject.get(RAMLConstants.JSON_ATTRIBUTE_PRIMARY_KEY) != null;
            }
        }
        return false;
    }

    private boolean isObjectAttribute(Map<ActionType, Action> actionsMap, Resource resource) {
        return !checkIfMapIsNotEmpty(getResourceQueryParameter(actionsMap))
                && !checkIfMapIsNotEmpty(getUriParams(resource));
    }

    private boolean checkIfMapIsNotEmpty(final Map<String, ? extends AbstractParam> map) {
        return (map != null && !map.isEmpty());
    }

    /**
     * Checks whether a header/queryparam is dynamic connection property or not
     * @param entry header/queryparam
     * @return true/false
     */
    private boolean isDynamicConnectionProperty(String entry){
        // Dereferences the connection manager, so withConnectionManager must have been called.
        return ramlConnectionMgr.isDynamicConnectionProperty(entry);
    }

    /**
     * Adds RAMLPrimitiveMetadata to input/output list
     */
    private void addRAMLPrimitiveMetadata(List<Object> inputTypeList, String key,AbstractParam param) {
        // Keys the manager treats as dynamic connection properties are left out of the list. Every
        // other key becomes a primitive entry carrying extra field data copied from the parameter.
        if (!isDynamicConnectionProperty(key)) {
            RAMLPrimitiveMetaData metadata = new RAMLPrimitiveMetaData(key);
            RAMLUtils.addAdditionalFieldData(param, metadata);
            inputTypeList.add(metadata);
        }
    }

}
