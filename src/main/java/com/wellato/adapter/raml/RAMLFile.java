/*
 * The group node for one parsed RAML document; resources and services are its child types, and its
 * name is the API title.
 */
package com.wellato.adapter.raml;

import com.wellato.adapter.annotations.group.GroupType;
import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.param.Mandatory;
import com.wellato.adapter.raml.services.RAMLServicesMetadata;

import org.raml.model.Raml;

@GroupType(children = {RAMLResource.class, RAMLServicesMetadata.class})
public class RAMLFile {

    @Name
    @Mandatory
    private String apiTitle;

    private Raml raml;

    public RAMLFile() {
    }

    // Copies the title once, so a later setRaml leaves apiTitle unchanged; a null model throws
    // NullPointerException here.
    public RAMLFile(Raml raml) {
        this.raml = raml;
        this.apiTitle = raml.getTitle();
    }

    public Raml getRaml() {
        return raml;
    }

    public void setRaml(Raml raml) {
        this.raml = raml;
    }

    public String getApiTitle() {
        return apiTitle;
    }

    public void setApiTitle(String apiTitle) {
        this.apiTitle = apiTitle;
    }
}
