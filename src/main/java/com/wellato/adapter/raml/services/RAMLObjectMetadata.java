package com.wellato.adapter.raml.services;

/**
 * A JSON object in a service's input or output; its fields are its elements.
 */
public class RAMLObjectMetadata extends AbstractRAMLMetadata {

    public RAMLObjectMetadata(String name) {
        super(name);
    }
}
