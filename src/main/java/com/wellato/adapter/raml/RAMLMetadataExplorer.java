/*
 * Serves the framework's metadata browsing from catalogs that RAMLConnectionManager builds during
 * initialization; nothing is parsed here. One RAMLFile group wraps the parsed model. Its resource
 * and service children come from the manager's resourceMap and serviceMap. The describe methods
 * copy details from the cached entry whose display name matches the requested item, so they assume
 * initializeRaml has already filled the maps.
 */
package com.wellato.adapter.raml;

import com.wellato.adapter.annotations.meta.DescribeEntity;
import com.wellato.adapter.annotations.meta.Explore;
import com.wellato.adapter.annotations.meta.MetadataExplorer;
import com.wellato.adapter.annotations.service.DescribeService;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.raml.services.RAMLServicesMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@MetadataExplorer
public class RAMLMetadataExplorer {

    @Explore
    public List<RAMLFile> getAllGroups(RAMLConnectionManager connectionProperties) throws DataAdapterException {
        // Always returns exactly one group, in a fixed-size list.
        return Arrays.asList(new RAMLFile(connectionProperties.getRaml()));
    }

    @Explore(onGroupType = RAMLFile.class, forChild = RAMLResource.class)
    public List<RAMLResource> getResources(RAMLConnectionManager connectionProperties, RAMLFile file) throws DataAdapterException {
        List<RAMLResource> ramlResourceList = new ArrayList<>();
        Map<String, RAMLResource> resourceMap = connectionProperties.getResourceMap();

        // A null or empty map yields an empty list rather than null.
        if (resourceMap != null && !resourceMap.isEmpty()) {
            for (Map.Entry<String, RAMLResource> entry : resourceMap.entrySet()) {
                ramlResourceList.add(entry.getValue());
            }
            return ramlResourceList;
        }
        return ramlResourceList;
    }

    @Explore(onGroupType = RAMLFile.class, forChild = RAMLServicesMetadata.class)
    public List<RAMLServicesMetadata> getServices(RAMLConnectionManager connectionProperties, RAMLFile file) {
        List<RAMLServicesMetadata> servicesList = new ArrayList<>();
        Map<String, RAMLServicesMetadata> serviceMap = connectionProperties.getServiceMap();
        // The order follows the map's iteration order, which is insertion order for the manager's
        // default LinkedHashMap.
        if (serviceMap != null && !serviceMap.isEmpty()) {
            for (Map.Entry<String, RAMLServicesMetadata> entry : serviceMap.entrySet()) {
                servicesList.add(entry.getValue());
            }
        }

        return servicesList;
    }

    /**
     * Method to fetch entity details. It will return details of one entity instance at given point of time.
     *
     * @param connectionProperties connection properties
     * @param ramlResource         parent entity
     * @throws DataAdapterException Exception thrown
     */
    @DescribeEntity(onEntityType = RAMLResource.class)
    public void fetchResourceDetails(RAMLConnectionManager connectionProperties, RAMLResource ramlResource) throws DataAdapterException {
        Map<String, RAMLResource> resourceMap = connectionProperties.getResourceMap();
        // The entity's display name must be a key in resourceMap, as it is for entities listed by
        // getResources; otherwise get returns null and the chained call throws.
        ramlResource.setRamlResourceMetaData(resourceMap.get(ramlResource.getDisplayName()).getRamlResourceMetaData());
    }

    @DescribeService(onServiceType = RAMLServicesMetadata.class)
    public void fetchDetails(RAMLConnectionManager connectionProperties, RAMLServicesMetadata servicesMetadata) {
        Map<String, RAMLServicesMetadata> map = connectionProperties.getServiceMap();
        // Both input and output types come from the cached entry with the same display name, and
        // the same lookup rule applies: an unknown name makes get return null and the call throws.
        servicesMetadata.setInputTypes(map.get(servicesMetadata.getDisplayName()).getInputTypes());
        servicesMetadata.setOutputTypes(map.get(servicesMetadata.getDisplayName()).getOutputTypes());
    }
}
