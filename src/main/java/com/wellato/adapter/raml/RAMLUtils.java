/*
 * Shared helpers for the RAML adapter. One group reads schema type names and maps them to
 * FieldType through a table built once at class load. Another parses JSON text with Gson or
 * searches org.json trees for objects under a given key. A third fills a service URL's URI
 * parameters and builds its query string. Values come from dynamic connection properties, the
 * caller's input map or the parameter's default, and each parameter used is removed from the input
 * map.
 */
package com.wellato.adapter.raml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.wellato.adapter.commons.utils.AdapterUtils;
import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.raml.services.RAMLPrimitiveMetaData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.raml.model.parameter.AbstractParam;
import org.raml.model.parameter.QueryParameter;
import org.raml.model.parameter.UriParameter;

/**
 * This class provides the RAML parser utility functions to process
 * the generic schemas, response and request objects.
 */
public final class RAMLUtils {
	private static final Map<String, FieldType> JSONTYPE_TO_FIELDTYPE_MAP = initializeFieldTypes();

	private RAMLUtils() {
	}

	public static String getCurrentDirectoryPathName() {
		return new File(".").getAbsolutePath();
	}

	public static FieldType convertJsonTypeToFieldType(String jsonType) {
		// A null or unknown name gives null, since HashMap permits a null key.
		return JSONTYPE_TO_FIELDTYPE_MAP.get(jsonType);
	}

	/**
	 * The name of a schema type: a single type as it is, or of a list of types, such as
	 * ["string", "null"] for a nullable field, the first one other than "null"; null for a list of
	 * "null" alone.
	 */
	public static String getJsonTypeName(JsonElement type) {
		if (type.isJsonArray()) {
			for (JsonElement typeName : type.getAsJsonArray()) {
				if (!"null".equals(typeName.getAsString())) {
					return typeName.getAsString();
				}
			}
			return null;
		}
		return type.getAsString();
	}

	/**
	 * Searches depth-first and appends to the given list, which is also returned. An object under
	 * a matching key is collected and not searched further. Under a matching array key, only its
	 * object elements are collected. For example, name "item" on
	 * {"a":{"item":{"x":1}},"item":[{"y":2},3]} collects {"x":1} and {"y":2}, in the order names()
	 * gives.
	 */
	public static List<JSONObject> getJsonObjectsByName(final Object json, final String name, List<JSONObject> jsonObjectList) {
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray)json;
			// Array elements have no key, so they never match themselves; only nested objects and
			// arrays are searched.
			for (int i=0; i<array.length(); ++i) {
				Object value = array.opt(i);
				if (value != null) {
					if (value instanceof JSONArray || value instanceof JSONObject) {
						jsonObjectList = getJsonObjectsByName(value, name, jsonObjectList);
					}
				}
			}
		}
		else if (json instanceof JSONObject) {
			JSONObject object = (JSONObject)json;
			JSONArray objectNames = object.names();
			// names() is null for an empty object
			for (int i=0; objectNames != null && i<objectNames.length(); ++i) {
				String key = objectNames.optString(i);
				Object value = object.opt(key);
				if (value != null) {
					if (value instanceof JSONObject) {
						if (key.equals(name)) {
							jsonObjectList.add((JSONObject) value);
						}
						else {
							jsonObjectList = getJsonObjectsByName(value, name, jsonObjectList);
						}
					}
					else if (value instanceof JSONArray) {
						if (key.equals(name)) {
							JSONArray array = (JSONArray)value;
							for (int j=0; j<array.length(); ++j) {
								Object arrayValue = array.opt(j);
								if(arrayValue != null && arrayValue instanceof JSONObject) {
									jsonObjectList.add((JSONObject)arrayValue);
								}
							}
						}
						else {
							jsonObjectList = getJsonObjectsByName(value, name, jsonObjectList);
						}
					}
				}
			}
		}
		return jsonObjectList;
	}

	public static JsonObject getJsonObject(String response) throws DataAdapterException {
		try {
			// Syntax errors are wrapped. Valid JSON that is not an object, such as "[1]", fails in
			// getAsJsonObject with an exception that is not wrapped.
			return JsonParser.parseString(response).getAsJsonObject();
		} catch (JsonSyntaxException e1) {
			throw new DataAdapterException("Error in parsing json: " + e1.getMessage(), e1);
		}
	}

	public static String replaceSpecialCharactersInQualifiedNames(String actionType, String uri) {
		return AdapterUtils.replaceSpecialCharacters(actionType.toLowerCase() + uri);
	}

	public static String setUriParamsInUrl(Map<String, Object> inputMap, String serviceUrl, Map<String, UriParameter> serviceUriParamMap, String actualVersion, AbstractConnectionManager connectionManager)
			throws DataAdapterException {
		if (StringUtils.isNotBlank(actualVersion)) {
			// The "{version}" placeholder is filled only when a version is given.
			serviceUrl = serviceUrl.replace("{version}", actualVersion);
		}
		if (serviceUriParamMap != null) {
			for (Entry<String, UriParameter> uriParamEntry : serviceUriParamMap.entrySet()) {
				String uriParamValue = null;
				String uriParam = uriParamEntry.getKey();
				// A dynamic connection property takes precedence over the input map and the
				// default.
				if (connectionManager.isDynamicConnectionProperty(uriParam)) {
					uriParamValue = String.valueOf((Object) connectionManager.getDynamicConnectionProperty(uriParam));
				} else {
					uriParamValue = addDefaultValueIfPresent(inputMap, uriParamEntry);
				}
				// A parameter with no input value and no default stops the request.
				if (StringUtils.isBlank(uriParamValue)) {
					throw new DataAdapterException("Value of " + uriParam + " is missing.");
				}
				// Every occurrence is replaced with the value encoded as one path segment, so a slash
				// or a question mark in it stays part of the value. The parameter is removed from the
				// caller's inputMap, which is changed in place.
				serviceUrl = serviceUrl.replace("{" + uriParam + "}", URLEncodedUtils.formatSegments(uriParamValue).substring(1));
				inputMap.remove(uriParam);
			}
		}
		return serviceUrl;
	}

	public static String processQueryParams(Map<String, Object> inputMap,
			Map<String, QueryParameter> serviceQueryParamMap, AbstractConnectionManager connectionManager)
			throws DataAdapterException {
		StringBuilder queryParamString = new StringBuilder();
		// A null or empty parameter map gives an empty string.
		if (serviceQueryParamMap != null && !serviceQueryParamMap.isEmpty()) {
			for (Entry<String, QueryParameter> queryParamEntry : serviceQueryParamMap.entrySet()) {
				String queryParamStringValue = null;
				String queryParam = queryParamEntry.getKey();
				if (connectionManager.isDynamicConnectionProperty(queryParam)) {
					queryParamStringValue = String.valueOf((Object) connectionManager.getDynamicConnectionProperty(queryParam));
				} else {
					queryParamStringValue = addDefaultValueIfPresent(inputMap, queryParamEntry);
				}
				queryParamString = AdapterUtils.formQueryParamUrl(queryParamString, queryParam, queryParamStringValue);
				inputMap.remove(queryParam);
			}
		}
		return queryParamString.toString();
	}

	public static void addAdditionalFieldData(AbstractParam param, RAMLPrimitiveMetaData metadata) {
		// A blank default is not copied. The type's enum name is lowercased to match the type map
		// keys.
		if (StringUtils.isNotBlank(param.getDefaultValue())) {
			metadata.setDefaultValue(param.getDefaultValue());
		}
		metadata.setType(RAMLUtils.convertJsonTypeToFieldType(param.getType().name().toLowerCase()));
	}

	private static String addDefaultValueIfPresent(Map<String, Object> inputMap, Entry<String, ? extends AbstractParam> paramEntry) {
		String paramName = paramEntry.getKey();
		// Any non-null input value, even an empty string, wins over the default.
		return inputMap.get(paramName) != null ? String.valueOf(inputMap.get(paramName)) : paramEntry.getValue().getDefaultValue();
	}

	private static Map<String, FieldType> initializeFieldTypes() {
		Map<String, FieldType> map = new HashMap<>();
		map.put(RAMLConstants.JSON_SCHEMA_TYPE_BOOLEAN, FieldType.BOOLEAN);
		map.put(RAMLConstants.JSON_SCHEMA_TYPE_FILE, FieldType.BINARY);
		map.put(RAMLConstants.JSON_SCHEMA_TYPE_STRING, FieldType.STRING);
		map.put(RAMLConstants.JSON_SCHEMA_TYPE_INTEGER, FieldType.INT);
		// Both integer and number schema types map to INT.
		map.put(RAMLConstants.JSON_SCHEMA_TYPE_NUMBER, FieldType.INT);
		map.put(RAMLConstants.JSON_SCHEMA_TYPE_DATE, FieldType.DATE);
		return map;
	}
}
