/*
 * Immutable pair of a content type and the schema text found for one action.
 */
package com.wellato.adapter.raml;

public class RAMLSchema {
	
	private final String contentType;
	private final String schema;
	
	public RAMLSchema(String contentType, String schema) {
		this.contentType = contentType;
		this.schema = schema;
	}

	public String getContentType() {
		return contentType;
	}

	public String getSchema() {
		return schema;
	}

}
