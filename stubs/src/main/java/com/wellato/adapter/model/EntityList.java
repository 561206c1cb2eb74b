/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities that one read returns.
 */
public class EntityList {

    private final List<Entity> entities = new ArrayList<>();

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
