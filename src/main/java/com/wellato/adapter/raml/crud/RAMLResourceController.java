/*
 * Maps each CRUD annotation to one HTTP call on the URL of the registered resource: read to GET,
 * create to POST, update to PUT and delete to DELETE. Every operation first swaps the incoming
 * resource for the one held in the connection manager's resource map. It then rebuilds the shared
 * notifier and sends the request through RAMLCrudHelper.invokeMethod. Only read turns the JSON
 * reply into entities. Create and update send the entity as a JSON body, and delete sends its
 * primary keys in the query string.
 */
package com.wellato.adapter.raml.crud;

import com.google.gson.JsonObject;
import com.wellato.adapter.annotations.entity.EntityTypeController;
import com.wellato.adapter.annotations.entity.operations.Create;
import com.wellato.adapter.annotations.entity.operations.Delete;
import com.wellato.adapter.annotations.entity.operations.Read;
import com.wellato.adapter.annotations.entity.operations.Update;
import com.wellato.adapter.commons.utils.AdapterUtils;
import com.wellato.adapter.commons.utils.events.EventNotifier;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;
import com.wellato.adapter.raml.RAMLConnectionManager;
import com.wellato.adapter.raml.RAMLResource;
import com.wellato.adapter.raml.RAMLResourceFieldMetaData;

import java.util.List;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

@EntityTypeController(forEntityType = RAMLResource.class)
public class RAMLResourceController {

    /**
     * Overwritten by every operation before it sends a request, so concurrent calls on one
     * controller instance share and replace it.
     */
    private EventNotifier notifier;

    /**
     * Must run before invokeMethod, which takes its HTTP client from this notifier's connection
     * manager and reports the request event through it.
     */
    public void initRAMLEventNotifier(RAMLConnectionManager connectionProperties) {
        notifier = new EventNotifier();
        notifier.setAbstractConnectionManager(connectionProperties);
    }

    @Read
    public EntityList getAll(RAMLConnectionManager connectionProperties, RAMLResource resource,
            Criteria criteria, Context context) throws DataAdapterException {
        // The lookup is by display name, so the URL, content type and field metadata all come from
        // the registered resource, not from the argument.
        resource = connectionProperties.getResourceMap().get(resource.getDisplayName());
        RAMLCrudHelper crudHelper = new RAMLCrudHelper();
        this.initRAMLEventNotifier(connectionProperties);
        HttpGet httpGet = new HttpGet(resource.getUrl());
        // A non-2xx status or a non-JSON content type raises DataAdapterException here; otherwise
        // the JSON is serialized again and parsed by processResponse into entities.
        JsonObject json = crudHelper.invokeMethod(resource, context, httpGet, notifier);
        return crudHelper.processResponse(json.toString(), resource);
    }

    @Create
    public void create(RAMLConnectionManager connectionProperties, RAMLResource resource, Entity entity,
           Context context) throws DataAdapterException {
        resource = connectionProperties.getResourceMap().get(resource.getDisplayName());
        RAMLCrudHelper crudHelper = new RAMLCrudHelper();
        this.initRAMLEventNotifier(connectionProperties);
        HttpPost httpPost = new HttpPost(resource.getUrl());
        // The body holds only fields named in the resource metadata whose entity value is not
        // null.
        crudHelper.setRequestPayload(resource, entity, crudHelper, httpPost);
        // The returned JSON is ignored; only an exception signals failure.
        crudHelper.invokeMethod(resource, context, httpPost, notifier);
    }

    @Update
    public void update(RAMLConnectionManager connectionProperties, RAMLResource resource, Entity entity,
            Context context) throws DataAdapterException {
        resource = connectionProperties.getResourceMap().get(resource.getDisplayName());
        RAMLCrudHelper crudHelper = new RAMLCrudHelper();
        this.initRAMLEventNotifier(connectionProperties);
        HttpPut httpPut = new HttpPut(resource.getUrl());
        crudHelper.setRequestPayload(resource, entity, crudHelper, httpPut);
        crudHelper.invokeMethod(resource, context, httpPut, notifier);
    }

    /**
     * Deletes the entity, passing its primary key values as query parameters.
     */
    @Delete
    public void delete(RAMLConnectionManager connectionProperties, RAMLResource resource, Entity entity,
           Context context) throws DataAdapterException {
        resource = connectionProperties.getResourceMap().get(resource.getDisplayName());
        List<RAMLResourceFieldMetaData> list = resource.getRamlResourceMetaData();
        String primaryKey = null;
        StringBuilder url=new StringBuilder(resource.getUrl());
        StringBuilder deleteQuery=new StringBuilder();
        for(RAMLResourceFieldMetaData field:list)
        {
            if(field.isPrimaryKey())
            {
                primaryKey = field.getName();
                // String.valueOf turns a missing key value into the literal text "null".
                deleteQuery=AdapterUtils.formQueryParamUrl(deleteQuery,primaryKey,String.valueOf(entity.getFieldValue(primaryKey)));
            }
        }
        // The "?" is appended even when no field is a primary key, so the URL then ends in a bare
        // "?".
        url.append("?").append(deleteQuery);
        this.initRAMLEventNotifier(connectionProperties);
        HttpDelete httpDelete  = new HttpDelete(url.toString());
        RAMLCrudHelper crudHelper = new RAMLCrudHelper();
        crudHelper.invokeMethod(resource, context, httpDelete, notifier);
    }
}
