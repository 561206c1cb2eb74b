/*
 * Builds metadata trees for RAML service actions from their JSON schemas, and turns JSON response
 * text into nested maps. populateFieldMetadata is the entry point. It names the service, then
 * resolves the request schema (for non-GET actions) and the 200 response schema. For form or
 * binary bodies it adds the form parameters to the inputs directly. Each resolved schema is parsed
 * and walked by appendMetadataFromSchema, which sends every property through processFields to the
 * object, array or primitive builder; objects and arrays recurse with themselves as parent.
 * addMetadata decides placement: top-level fields go into the given list and nested fields go
 * under their parent node.
 */
package com.wellato.adapter.raml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.raml.services.RAMLArrayMetadata;
import com.wellato.adapter.raml.services.RAMLMetadata;
import com.wellato.adapter.raml.services.RAMLObjectMetadata;
import com.wellato.adapter.raml.services.RAMLPrimitiveMetaData;
import com.wellato.adapter.raml.services.RAMLServicesMetadata;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.raml.model.Action;
import org.raml.model.ActionType;
import org.raml.model.MimeType;
import org.raml.model.Raml;
import org.raml.model.Response;
import org.raml.model.parameter.FormParameter;

public final class RAMLServiceMetadataHelper {
    private static final Logger LOGGER = Logger.getLogger(RAMLServiceMetadataHelper.class);

    private RAMLServiceMetadataHelper() {
    }

    /**
     * Generates the metadata for the schema. Method is used for input schema as well as output schema.
     *
     * @param jsonObject    JsonObject of the schema
     * @param inOutParamList List in which RAMLServicesMetaData is provided.
     * @param metadata       RAMLMetadata is provided so as to update the list, it will be null for the first (root) call.
     */
    public static void appendMetadataFromSchema(final JsonObject jsonObject, final List<Object> inOutParamList,
            final RAMLMetadata metadata) throws DataAdapterException {
        if(jsonObject != null) {
            // Only the "properties" member is walked, so a schema without it adds nothing.
            JsonObject propertiesJson = RAMLServiceMetadataHelper.getPropertyJson(jsonObject);
            for (Entry<String, JsonElement> entry : propertiesJson.entrySet()) {
                String fieldKey = entry.getKey();
                // A property whose value is not a JSON object makes Gson's getAsJsonObject throw
                // here.
                JsonObject fieldJson = entry.getValue().getAsJsonObject();
                if(fieldJson!=null && !fieldJson.isJsonNull()){
                    String fieldType;
                    if (fieldJson.get(RAMLConstants.FIELD_TYPE) == null) {
                        //No type given: treat the field as an object
                        fieldType = RAMLConstants.FIELD_TYPE_OBJECT;
                    } else {
                        // A type list such as ["string", "null"] gives "string". A list of "null"
                        // alone gives null, which processFields sends to the primitive branch with
                        // a null field type.
                        fieldType = RAMLUtils.getJsonTypeName(fieldJson.get(RAMLConstants.FIELD_TYPE));
                    }
                    RAMLServiceMetadataHelper.processFields(inOutParamList, metadata, fieldKey, fieldJson, fieldType);
                }
            }
        }
    }

    private static void processFields(final List<Object> outputTypes, final RAMLMetadata metadata, final String fieldKey,
            final JsonObject fieldJson, final String fieldType) throws DataAdapterException {
        // "object" and "array" recurse. Any other name, including one unknown to the type map,
        // becomes a primitive whose FieldType lookup then gives null.
        if (RAMLConstants.FIELD_TYPE_OBJECT.equals(fieldType)) {
            RAMLServiceMetadataHelper.processObject(outputTypes, metadata, fieldKey, fieldJson);
        } else if (RAMLConstants.FIELD_TYPE_ARRAY.equals(fieldType)) {
            RAMLServiceMetadataHelper.processArray(outputTypes, metadata, fieldKey, fieldJson);
        } else {
            RAMLServiceMetadataHelper.processPrimitive(outputTypes, metadata, fieldKey, fieldType);
        }
    }

    private static void processArray(final List<Object> outputTypes, final RAMLMetadata metadata, final String fieldKey, final JsonObject fieldJson)
            throws DataAdapterException {
        RAMLArrayMetadata array = new RAMLArrayMetadata(fieldKey);
        // The array node is placed under its parent before its items are read, so the item fields
        // found below are added under this node. An array with no "items" stays a node without
        // children.
        RAMLServiceMetadataHelper.addMetadata(outputTypes, metadata, array);
        JsonObject arrayItems = null;
        JsonElement jsonElement = fieldJson.get(RAMLConstants.ARRAY_ITEMS);
        if(jsonElement != null && !fieldJson.isJsonNull()) {
            if (jsonElement.isJsonObject()) {
                // "items" may be a single schema object or a list of schemas. A list is narrowed
                // by iterateArray, and if it holds no object-typed item, arrayItems stays null.
                arrayItems = fieldJson.getAsJsonObject(RAMLConstants.ARRAY_ITEMS);
            } else if (jsonElement.isJsonArray()) {
                JsonArray jsonArray = fieldJson.getAsJsonArray(RAMLConstants.ARRAY_ITEMS);
                arrayItems = RAMLServiceMetadataHelper.iterateArray(arrayItems, jsonArray);
            }
        } else {
            return;
        }
        // The items schema's properties become the array's children. A null or property-less items
        // schema, such as a primitive item type, adds nothing.
        RAMLServiceMetadataHelper.appendMetadataFromSchema(arrayItems, outputTypes, array);
    }

    /**
     * Returns the last item of the array whose type is object, or the given default if there is none.
     * Items without a type, such as references, are skipped.
     */
    private static JsonObject iterateArray(JsonObject arrayItems, JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            // Each list entry must be a JSON object, or getAsJsonObject throws. A type list like
            // ["object", "null"] counts as object through getJsonTypeName.
            JsonElement type = jsonArray.get(i).getAsJsonObject().get(RAMLConstants.FIELD_TYPE);
            if (type != null && RAMLConstants.FIELD_TYPE_OBJECT.equals(RAMLUtils.getJsonTypeName(type))) {
                arrayItems = jsonArray.get(i).getAsJsonObject();
            }
        }
        return arrayItems;
    }

    private static void processPrimitive(final List<Object> outputTypes, final RAMLMetadata metadata, final String fieldKey, final String fieldType) {  
        RAMLPrimitiveMetaData primitive = new RAMLPrimitiveMetaData(fieldKey);
        primitive.setType(RAMLUtils.convertJsonTypeToFieldType(fieldType));
        RAMLServiceMetadataHelper.addMetadata(outputTypes, metadata, primitive);
    }

    private static void processObject(final List<Object> outputTypes, final RAMLMetadata metadata, final String fieldKey, final JsonObject fieldJson)
    	    throws DataAdapterException {
        // The object node is attached first and then passed as parent, so its properties nest
        // under it. An object without properties stays an empty node.
        RAMLObjectMetadata object = new RAMLObjectMetadata(fieldKey);
        RAMLServiceMetadataHelper.addMetadata(outputTypes, metadata, object);
        RAMLServiceMetadataHelper.appendMetadataFromSchema(fieldJson, outputTypes, object);
    }

    /**
     * A null parent marks the root call. Only top-level fields land in the flat list; deeper ones
     * are reachable only through their parent node.
     */
    private static void addMetadata(final List<Object> outputTypes, final RAMLMetadata metadata, final RAMLMetadata object) {
        if (metadata != null) {
            metadata.addElements(object);
        } else {
            outputTypes.add(object);
        }
    }

    /**
     * This method returns the json element with which it should iterate.
     *
     * @param jsonObject    JsonObject of the schema
     * @return JsonObject
     */
    private static JsonObject getPropertyJson(final JsonObject jsonObject) {
        return jsonObject.getAsJsonObject(RAMLConstants.SCHEMA_PROPERTIES) != null ? jsonObject.getAsJsonObject(RAMLConstants.SCHEMA_PROPERTIES) : new JsonObject();
    }

    /**
     * Resolves the response schema ref. if it is not resolved.
     * @param action Action of the method defined in raml
     * @param raml Raml definition
     * @return String the response schema, or null if none is found
     * */
    public static String getResponseBodySchema(final Action action, Raml raml) {
        // Only the 200 response is read. An action with no 200 response, or no JSON body in it,
        // gives null.
        Response response = action.getResponses().get(RAMLConstants.HTTP_STATUS_200);
        String actionSchema = null;
        if(response != null && response.getBody() != null) {
            MimeType responseSchemaType = response.getBody().get(RAMLConstants.CONTENT_TYPE_JSON);
            if (response.hasBody() && responseSchemaType != null && StringUtils.isNotBlank(responseSchemaType.getSchema())) {
                actionSchema = responseSchemaType.getSchema();
                // A schema text that matches REGEX_JSON is used as it is. Otherwise it is taken as
                // a schema name and looked up among the RAML's declared schemas, giving null when
                // it is not declared.
                return  actionSchema.matches(RAMLConstants.REGEX_JSON) ? actionSchema : getGenericSchema(actionSchema, raml);
            }
        }
        return null;
    }

    /**
     * Resolves the input schema ref. if it is not resolved; for form bodies the input parameters are added to the list.
     * @param action Action of the method defined in raml
     * @param raml Raml definition
     * @param metadataList metadata list in which the input parameters need to be populated
     * @return String the json request schema, or null if none is found
     * */
    public static String getRequestBodySchema(final Action action, final Raml raml, final List<Object> metadataList) {
        if(action!=null && action.hasBody()){
            Map<String, MimeType> actionBody = action.getBody();
            // A JSON body takes precedence. Form-data or binary parameters are used only when no
            // JSON body exists and a list is given, and that path still returns null.
            if (actionBody.containsKey(RAMLConstants.CONTENT_TYPE_JSON)) {
                return getJsonSchema(raml, actionBody);
            }else if(metadataList!=null && (actionBody.containsKey(RAMLConstants.CONTENT_TYPE_FORMDATA) ||
                    actionBody.containsKey(RAMLConstants.CONTENT_TYPE_BINARY))){
                setBinaryData(metadataList, actionBody);
            }
        }
        return null;
    }

    private static String getJsonSchema(final Raml raml, final Map<String, MimeType> actionBody) {
        MimeType requestSchemaType = actionBody.get(RAMLConstants.CONTENT_TYPE_JSON);
        if (requestSchemaType != null && StringUtils.isNotBlank(requestSchemaType.getSchema())) {
            String actionSchema = requestSchemaType.getSchema();
            //Validate whether schema ref has definition (with properties) or its ref
            return actionSchema.matches(RAMLConstants.REGEX_JSON) ? actionSchema : getGenericSchema(actionSchema, raml);
        }
        return null;
    }

    private static void setBinaryData(final List<Object> metadataList, final Map<String, MimeType> actionBody) {
        // When both form-data and binary bodies exist, form-data is used.
        MimeType requestSchemaType = actionBody.containsKey(RAMLConstants.CONTENT_TYPE_FORMDATA) ?
                actionBody.get(RAMLConstants.CONTENT_TYPE_FORMDATA) : actionBody.get(RAMLConstants.CONTENT_TYPE_BINARY);
        if(requestSchemaType!=null) {
            Map<String, List<FormParameter>> formDataMap = requestSchemaType.getFormParameters();
            if (formDataMap != null) {
                for (Entry<String, List<FormParameter>> formParameterEntry : formDataMap.entrySet()) {
                    // A key with several FormParameter definitions adds one entry per definition,
                    // all named by the key.
                    for (FormParameter formParameter : formParameterEntry.getValue()) {
                        RAMLPrimitiveMetaData metadata = new RAMLPrimitiveMetaData(formParameterEntry.getKey());
                        // The parameter type's text is lowercased to match the keys of the
                        // RAMLUtils type map; a type not in that map gives a null FieldType.
                        metadata.setType(RAMLUtils.convertJsonTypeToFieldType(formParameter.getType().toString().toLowerCase()));
                        metadataList.add(metadata);
                    }
                }
            }
        }
    }

    public static Map<String, RAMLServicesMetadata> populateFieldMetadata(final RAMLServicesMetadata serviceMetadata,
            final Map<String, RAMLServicesMetadata> serviceMap, final ActionType actionType,
            final Action action, final String displayName, final Raml raml) throws DataAdapterException {
        // The name is the lowercased action type followed by the display name, e.g. POST and
        // "Orders" give "postOrders".
        String serviceName = RAMLServiceMetadataHelper.setMethodSpecificDetails(displayName, serviceMetadata, actionType.name());
        LOGGER.I().infoLog(Logger.T, "serviceName: {}", serviceName);
        // GET actions get no input types from a body.
        if(!ActionType.GET.equals(actionType)) {
            String schema =  RAMLServiceMetadataHelper.getRequestBodySchema(action, raml, serviceMetadata.getInputTypes());
            // For form or binary bodies the schema is null, so this adds nothing; setBinaryData
            // has already filled the inputs.
            RAMLServiceMetadataHelper.populateServiceInputOutput(serviceMetadata.getInputTypes(), schema);
        }
        String schema = RAMLServiceMetadataHelper.getResponseBodySchema(action, raml);
        RAMLServiceMetadataHelper.populateServiceInputOutput(serviceMetadata.getOutputTypes(), schema);
        if(StringUtils.isNotBlank(serviceName)) {
            // The given map is changed in place and returned, and an existing entry with the same
            // name is replaced.
            serviceMap.put(serviceName, serviceMetadata);
        }
        return serviceMap;
    }

    public static Map<String, Object> processServiceResponse(final String response) throws DataAdapterException {
        if(StringUtils.isNotBlank(response)) {
            // Blank text gives an empty map. Text that is not a JSON object makes the parse in
            // RAMLUtils fail.
            return processObject(RAMLUtils.getJsonObject(response));
        }
        return new HashMap<>();
    }

    public static Map<String, Object> processObject(final JsonObject jsonObject) {
        // Keys keep document order, and values are converted recursively. For example,
        // {"a":1,"b":[true,{"c":null}]} gives {a="1", b=["true", {c=null}]}.
        Map<String, Object> outputMap = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            outputMap.put(entry.getKey(), processJsonElement(entry.getValue()));
        }
        return outputMap;
    }

    private static void populateServiceInputOutput(final List<Object> inOutlist, final String schema) throws DataAdapterException {
        if(StringUtils.isNotBlank(schema)) {
            RAMLServiceMetadataHelper.appendMetadataFromSchema(RAMLUtils.getJsonObject(schema), inOutlist, null);
        }
    }

    private static List<Object> processArray(final JsonArray jsonArray) {
        List<Object> outputList = new ArrayList<>();
        for (JsonElement jsonElement : jsonArray) {
            outputList.add(processJsonElement(jsonElement));
        }
        return outputList;
    }

    private static Object processJsonElement(final JsonElement jsonElement){
        Object value = null;
        // JSON null is neither object, array nor primitive, so it maps to null.
        if(jsonElement != null) {
            if (jsonElement.isJsonObject()) {
                value = processObject(jsonElement.getAsJsonObject());
            } else if (jsonElement.isJsonArray()) {
                value = processArray(jsonElement.getAsJsonArray());
            } else if (jsonElement.isJsonPrimitive()) {
                value = processPrimitive(jsonElement.getAsJsonPrimitive());
            }
        }
        return value;
    }

    private static Object processPrimitive(final JsonPrimitive jsonPrimitive) {
        // Numbers and booleans come back as their string form, so all leaf values are strings.
        return jsonPrimitive.getAsString();
    }

    private static String setMethodSpecificDetails(final String displayName, final RAMLServicesMetadata serviceMetadata, final String type) {
        String actionName = type.toLowerCase();
        serviceMetadata.setMethod(actionName);
        String serviceName = actionName.concat(displayName);
        serviceMetadata.setDisplayName(serviceName);
        return serviceName;
    }

    private static String getGenericSchema(final String schemaName, final Raml raml) {
        List<Map<String, String>> schemaList = raml.getSchemas();
        // The first schema map that holds the name wins.
        for(Map<String, String> schemaEntry : schemaList) {
            if(schemaEntry.containsKey(schemaName)){
                return schemaEntry.get(schemaName);
            }
        }
        return null;
    }
}
