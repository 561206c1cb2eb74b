/*
 * Holds one RAML resource as an adapter entity: its names, resolved URL and version, content type,
 * the underlying RAML Resource, its query, URI and header parameter maps, and the field metadata
 * list exposed as its attributes. RAMLProcessor fills it through setters. setResourceName must run
 * before setUrl, because the URL is built from the name.
 */
package com.wellato.adapter.raml;

import com.wellato.adapter.annotations.entity.EntityAttributeTypeList;
import com.wellato.adapter.annotations.entity.EntityType;
import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.meta.QualifiedName;
import com.wellato.adapter.annotations.meta.Transient;
import com.wellato.adapter.commons.utils.AdapterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.raml.model.Resource;
import org.raml.model.parameter.QueryParameter;
import org.raml.model.parameter.UriParameter;

@EntityType(pluralName = "Objects")
public class RAMLResource {

    private String resourceName;
    @Name
    private String displayName;
    @QualifiedName
    private String qualifiedName;
    @Transient
    private String url;
    @Transient
    private String version;
    @Transient
    private String contentType;
    @Transient
    private List<String> rootElementList = new ArrayList<String>();
    @Transient
    private Resource resource;
    /**
     * Null until setRamlResourceMetaData is called.
     */
    private List<RAMLResourceFieldMetaData> ramlResourceMetaData;
    /**
     * Unlike the other maps, this one starts null rather than empty.
     */
    @Transient
    private Map<String, QueryParameter> queryParamMap;
    @Transient
    private Map<String, Object> schemaMap = new HashMap<String, Object>();
    @Transient
    private Map<String, UriParameter> uriParamMap = new HashMap<String, UriParameter>();
    @Transient
    private Map<String, RAMLHeader> headerMap = new HashMap<String, RAMLHeader>();

    public RAMLResource() {
    }

    public RAMLResource(String displayName) {
        // Only this constructor passes the display name through replaceSpecialCharacters;
        // setDisplayName stores it as given.
        this.displayName = AdapterUtils.replaceSpecialCharacters(displayName);
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    @EntityAttributeTypeList
    public List<RAMLResourceFieldMetaData> getRamlResourceMetaData() {
        return ramlResourceMetaData;
    }


    public void setRamlResourceMetaData(List<RAMLResourceFieldMetaData> ramlResourceMetaData) {
        this.ramlResourceMetaData = ramlResourceMetaData;
    }

    public List<String> getRootElementList() {
        return this.rootElementList;
    }

    public void setRootElementList(List<String> rootElementList) {
        this.rootElementList = rootElementList;
    }

    /**
     * Appends to whichever list is current, including one supplied through setRootElementList.
     */
    public void addRootElement(String element) {
        this.rootElementList.add(element);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // The stored URL is derived from the given base URL and the current resourceName. Renaming
        // the resource later does not update it.
        this.url = AdapterUtils.prepareUrl(url, resourceName);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, Object> getSchemaMap() {
        return schemaMap;
    }

    public void setSchemaMap(Map<String, Object> schemaMap) {
        this.schemaMap = schemaMap;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Map<String, QueryParameter> getQueryParamMap() {
        return queryParamMap;
    }

    public void setQueryParamMap(Map<String, QueryParameter> queryParamMap) {
        this.queryParamMap = queryParamMap;
    }

    public Map<String, UriParameter> getUriParamMap() {
        return uriParamMap;
    }

    public void setUriParamMap(Map<String, UriParameter> uriParamMap) {
        this.uriParamMap = uriParamMap;
    }

    public Map<String, RAMLHeader> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(Map<String, RAMLHeader> headerMap) {
        this.headerMap = headerMap;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }



}
