/*
 * Declares a name and a list of element objects, with a setter, an adder and a getter for the
 * list.
 */
package com.wellato.adapter.raml.services;

import java.util.List;

public interface RAMLMetadata {

    public void setElements(List<Object> elements);

    public void addElements(Object element);

    public List<Object> getElements();

    public String getName();

    public void setName(String operationId);

}
