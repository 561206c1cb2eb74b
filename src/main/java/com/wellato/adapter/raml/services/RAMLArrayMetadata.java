package com.wellato.adapter.raml.services;

/**
 * A JSON array in a service's input or output; the fields of its object items are its elements.
 */
public class RAMLArrayMetadata extends AbstractRAMLMetadata {

    public RAMLArrayMetadata(String name) {
        super(name);
    }
}
