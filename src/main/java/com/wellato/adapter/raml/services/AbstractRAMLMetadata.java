/*
 * Keeps a metadata node's name and its list of child elements, which object and array metadata
 * fill with their nested fields. The list starts empty and grows through addElements unless
 * setElements replaces it.
 */
package com.wellato.adapter.raml.services;

import java.util.ArrayList;
import java.util.List;

/**
 * The named list of elements that primitive, object and array metadata share.
 */
public abstract class AbstractRAMLMetadata implements RAMLMetadata {

    private String name;

    private List<Object> elements = new ArrayList<Object>();

    protected AbstractRAMLMetadata(String name) {
        this.name = name;
    }

    @Override
    public void setElements(List<Object> elements) {
        // Keeps the caller's list itself, not a copy, so later addElements calls write into that
        // list.
        this.elements = elements;
    }

    @Override
    public void addElements(Object element) {
        this.elements.add(element);
    }

    @Override
    public List<Object> getElements() {
        return elements;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String operationId) {
        this.name = operationId;
    }
}
