/*
 * Holds the string keys, content types and JSON schema type names shared by the RAML adapter
 * classes.
 */
package com.wellato.adapter.raml;

public final class RAMLConstants {
	public static final String RAML_EXTENSION = ".raml";
	public static final String SCHEMA_PROPERTIES = "properties";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_TYPE_OBJECT = "object";
	public static final String FIELD_TYPE_ARRAY = "array";
	public static final String ARRAY_ITEMS = "items";
	public static final String FIELD_REQUIRED = "required";
	public static final String CONTENT_TYPE_KEY = "Content-Type";
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String CONTENT_TYPE_BINARY = "multipart/form-data";
	public static final String CONTENT_TYPE_FORMDATA = "application/x-www-form-urlencoded";
	public static final String HTTP_STATUS_200 = "200";
	/**
	 * Matches text that contains a quoted key of letters or digits followed by a colon, anywhere.
	 * (?s) lets the dots span newlines, so {\n "id": 1} matches, but a text whose only key is
	 * "first_name" does not.
	 */
	public static final String REGEX_JSON = "(?s).*\"[a-zA-Z0-9]+\":.*";
	public static final String JSON_SCHEMA_TYPE_BOOLEAN = "boolean";
	public static final String JSON_SCHEMA_TYPE_DATE = "date";
	public static final String JSON_SCHEMA_TYPE_FILE = "file";
	public static final String JSON_SCHEMA_TYPE_INTEGER = "integer";
	public static final String JSON_SCHEMA_TYPE_NUMBER = "number";
	public static final String JSON_SCHEMA_TYPE_STRING = "string";
	public static final String JSON_ATTRIBUTE_PRIMARY_KEY = "primaryKey";

	/**
	 * The private constructor keeps this holder of constants from being instantiated.
	 */
	private RAMLConstants() {
	}
}
