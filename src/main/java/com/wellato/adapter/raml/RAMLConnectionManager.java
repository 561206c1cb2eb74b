/*
 * Parses an uploaded RAML document or zip once, at initialization, into a RAML model. It then
 * sorts the model's resource tree into two catalogs that the metadata explorer reads: entity-like
 * resources in resourceMap and per-action service descriptions in serviceMap. initializeRaml
 * detects the stream type, parses it, builds a RAMLProcessor and starts the walk. In the walk,
 * getResources picks one of the two getnested methods for each resource, and each of them recurses
 * back into getResources for child resources. destroyRaml drops the model and closes the uploaded
 * stream but leaves both catalogs filled.
 */
package com.wellato.adapter.raml;

import com.wellato.adapter.annotations.connection.ConnectionInputProperty;
import com.wellato.adapter.annotations.connection.ConnectionManager;
import com.wellato.adapter.annotations.connection.Destroy;
import com.wellato.adapter.annotations.connection.Initialize;
import com.wellato.adapter.annotations.param.Mandatory;
import com.wellato.adapter.commons.utils.FileType;
import com.wellato.adapter.commons.utils.FileUtils;
import com.wellato.adapter.commons.utils.ZipReaderHelper;
import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.raml.services.RAMLServicesMetadata;
import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.mobilefabric.zip.ZipHelper;

import java.io.File;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.raml.model.Action;
import org.raml.model.ActionType;
import org.raml.model.Raml;
import org.raml.model.Resource;
import org.raml.model.Response;
import org.raml.parser.loader.FileResourceLoader;
import org.raml.parser.visitor.RamlDocumentBuilder;

@ConnectionManager
public class RAMLConnectionManager extends AbstractConnectionManager {

    private static final Logger LOGGER = Logger.getLogger(RAMLConnectionManager.class);

    /**
     * The zip is extracted under this folder in the JVM temp directory, which all instances share;
     * processZip deletes the extracted path afterwards.
     */
    private static final String OUTPUT_FOLDER = System.getProperty("java.io.tmpdir") + "/RAML";

    /**
     * Supplied by the framework as a file upload; initializeRaml rejects a null stream.
     */
    @ConnectionInputProperty(displayName = "RAML file (.raml or .zip)", description = "Upload a main RAML file or zip containing one main and dependent RAML files.", uiFieldType = ConnectionInputProperty.UIFieldType.FILE)
    @Mandatory
    private InputStream ramlStream;

    private Raml raml;

    /**
     * Keyed by display name, so a later resource with the same display name replaces an earlier
     * one.
     */
    private Map<String, RAMLResource> resourceMap = new HashMap<>();
    /**
     * Insertion-ordered and handed to RAMLServiceMetadataHelper.populateFieldMetadata during the
     * walk, so the explorer lists services in walk order.
     */
    private Map<String, RAMLServicesMetadata> serviceMap = new LinkedHashMap<>();

    /**
     * Must be set before getResources runs, because the walk calls isObject on it.
     */
    private RAMLProcessor ramlProcessor;

    public void setServiceMap(Map<String, RAMLServicesMetadata> serviceMap) {
        this.serviceMap = serviceMap;
    }

    public Map<String, RAMLServicesMetadata> getServiceMap() {
        return this.serviceMap;
    }

    public InputStream getRamlStream() {
        return ramlStream;
    }

    public void setRamlStream(InputStream ramlStream) {
        this.ramlStream = ramlStream;
    }

    public Raml getRaml() {
        return raml;
    }

    public void setRaml(Raml raml) {
        this.raml = raml;
    }

    public Map<String, RAMLResource> getResourceMap() {
        return resourceMap;
    }

    public void setResourceMap(Map<String, RAMLResource> resourceMap) {
        this.resourceMap = resourceMap;
    }

    /**
     * Dynamic connection properties are stored before parsing starts. A null stream fails with an
     * exception, and nothing is parsed.
     */
    @Initialize
    public void initializeRaml(Map<String, Object> dynamicConnProperties) throws DataAdapterException {
        setDynamicConnectionProperties(dynamicConnProperties);

        // The pushback capacity bounds how many leading bytes the type check can read and unread
        // before the same stream is handed to the zip reader or the parser.
        int pushBackBufferSize = 4;

        if (ramlStream != null) {
            PushbackInputStream pis = new PushbackInputStream(ramlStream, pushBackBufferSize);

            ZipReaderHelper.FILETYPE type = ZipReaderHelper.getType(pis);

            if (type == ZipReaderHelper.FILETYPE.ZIP) {
                LOGGER.D().debugLog(Logger.T, "RAML zip uploaded");

                processZip(pis);
            } else if (type == ZipReaderHelper.FILETYPE.OTHER) {
                LOGGER.D().debugLog(Logger.T, "RAML file uploaded");

                try {
                    // A single RAML file is parsed with the resource location from
                    // RAMLUtils.getCurrentDirectoryPathName; parser errors are wrapped in
                    // DataAdapterException.
                    raml = new RamlDocumentBuilder().build(pis, RAMLUtils.getCurrentDirectoryPathName());
                } catch (Exception e) {
                    throw new DataAdapterException(e.getMessage(), e);
                }
            } else {
                throw new DataAdapterException("Only RAML and zip formats are supported.");
            }

            // The processor is built only after raml is assigned by either branch, since it takes
            // the parsed model.
            ramlProcessor = new RAMLProcessor(raml).withConnectionManager(this);
            getResources(raml.getResources());
        } else {
            throw new DataAdapterException("RAML stream is null");
        }
    }

    /**
     * Unzips into the temp folder, parses the chosen main RAML file and deletes the extracted
     * folder in finally. The folder is deleted whether parsing succeeds or fails, once unzipFile
     * has returned a path.
     */
    private void processZip(PushbackInputStream pis) throws DataAdapterException {
        String filePath = null;

        try {
            filePath = ZipHelper.unzipFile(pis, OUTPUT_FOLDER);

            List<Path> ramlFiles = FileUtils.getAllMainResourcePaths(filePath, FileType.RAML);

            if (ramlFiles.isEmpty()) {
                throw new DataAdapterException("Couldn't find any raml file at root or at first child level");
            }

            // When several main files are found, the first one in the list from FileUtils is used.
            Path mainRamlFile = ramlFiles.get(0);

            // The loader is rooted at the main file's folder so that files it references resolve
            // from inside the extracted archive.
            raml = new RamlDocumentBuilder(new FileResourceLoader(mainRamlFile.getParent().toString())).build(Files.newInputStream(mainRamlFile), new File("").getPath());
        } catch (DataAdapterException e) {
            throw e;
        } catch (Exception e) {
            throw new DataAdapterException("Exception occured during RAML initialise: " + e.getMessage(), e);
        } finally {
            if (filePath != null) {
                ZipHelper.deleteFolderRecursively(filePath);
            }
        }
    }

    /**
     * Clears the model and closes the upload without throwing; resourceMap and serviceMap keep
     * their contents.
     */
    @Destroy
    public void destroyRaml() {
        if (raml != null) {
            raml = null;
        }
        IOUtils.closeQuietly(ramlStream, null);
    }

    /**
     * Method to process navigate on resources
     *
     * @param ramlResourceMap
     * @throws DataAdapterException
     */
    private void getResources(Map<String, Resource> ramlResourceMap) throws DataAdapterException {
        // A null or empty map ends this branch of the recursion. Resources without actions are
        // treated as folders and only their children are visited. For the rest, isObject picks the
        // entity path or the service path. Both of those methods visit the children themselves, so
        // the continue statements prevent a second visit.
        if (ramlResourceMap != null && !ramlResourceMap.isEmpty()) {
            for (Map.Entry<String, Resource> resourceEntry : ramlResourceMap.entrySet()) {
                Resource resource = resourceEntry.getValue();
                Map<ActionType, Action> actionMap = resource.getActions();
                if (actionMap.isEmpty()) {
                    /*
                     * this code will execute in case of simple folder structure
                     */
                    getResources(resource.getResources());
                    continue;
                }
                if (ramlProcessor.isObject(actionMap, resource)) {
                    getnestedResourcesForObjects(resource);
                    continue;
                }
                getnestedResourcesForServices(resource);
            }
        }
    }

    /**
     * Method to process and navigate on resources for methods on database entities
     *
     * @param resource
     * @throws DataAdapterException
     */
    private void getnestedResourcesForObjects(Resource resource) throws DataAdapterException {
        // A new processor replaces the field for each entity resource, so the services handled
        // after this one use the new instance.
        ramlProcessor = new RAMLProcessor(raml).withConnectionManager(this);
        // Falls back to the URI, for example "/users", when no display name is declared.
        String displayName = (resource.getDisplayName() == null) ? resource.getUri() : resource.getDisplayName();

        Map<ActionType, Action> actionMap = resource.getActions();

        RAMLResource ramlResource = new RAMLResource(displayName);

        ramlResource.setResource(resource);
        ramlResource.setResourceName(resource.getUri());
        ramlResource.setQualifiedName(ramlResource.getDisplayName());

        ramlProcessor.populateMetaData(ramlResource, actionMap);
        List<RAMLResourceFieldMetaData> metaDataList = ramlProcessor.getResourceFieldMetaData(ramlResource, actionMap);

        ramlResource.setRamlResourceMetaData(metaDataList);
        // Registered before the children are walked, so a child entity with the same display name
        // overwrites this one.
        resourceMap.put(ramlResource.getDisplayName(), ramlResource);
        getResources(resource.getResources());
    }

    /**
     * Method to process and navigate on resources for methods on services
     *
     * @param resource
     * @throws DataAdapterException
     */
    private void getnestedResourcesForServices(Resource resource) throws DataAdapterException {
        Map<ActionType, Action> actionMap = resource.getActions();
        String displayName = (resource.getDisplayName() == null) ? resource.getUri() : resource.getDisplayName();

        // Creates one service entry per HTTP action of the resource, and every entry gets the
        // resource's display name. Query and URI parameters must be set before the two add calls
        // below, which read them back through the getters to extend the input types.
        for (ActionType actionType : actionMap.keySet()) {

            RAMLServicesMetadata serviceMetadata = new RAMLServicesMetadata(displayName);
            serviceMetadata.setUrl(raml.getBaseUri(), resource.getUri());
            serviceMetadata.setVersion(raml.getVersion());
            Action action = actionMap.get(actionType);

            /*
             * headers
             */
            serviceMetadata.setHeaderMap(ramlProcessor.getHeaders(action, serviceMetadata));

            /*
             * query param
             */
            serviceMetadata.setQueryParamMap(action.getQueryParameters());

            /*
             * uri param
             */
            serviceMetadata.setUriParamMap(ramlProcessor.getUriParams(resource));

            /*
             * there is an input add query param to input param list
             */
            serviceMetadata.setInputTypes(ramlProcessor.addQueryParamToInputTypes(serviceMetadata.getQueryParamMap(), serviceMetadata.getInputTypes()));

            /*
             * there is an input add URI param to input param list
             */
            serviceMetadata.setInputTypes(ramlProcessor.addUriParamToInputTypes(serviceMetadata.getUriParamMap(), serviceMetadata.getInputTypes()));

            /*
             * response
             */
            serviceMetadata.setResponseMap(getAllResponse(action));

            // The qualified name is built from both the action type and the URI, which sets apart
            // actions that share a display name.
            serviceMetadata.setQualifiedName(RAMLUtils.replaceSpecialCharactersInQualifiedNames(actionType.toString(), resource.getUri()));

            /*
             * set service meta data
             */
            RAMLServiceMetadataHelper.populateFieldMetadata(serviceMetadata, serviceMap, actionType, action, displayName, raml);
        }

        // Child resources are walked only after all actions of this resource are recorded.
        getResources(resource.getResources());
    }

    /**
     * Method to find response for method
     *
     * @param action
     * @return
     */
    private Map<String, String> getAllResponse(Action action) {
        // Returns null when there is no action or no responses. Otherwise it maps each status code
        // to its description and skips responses that have none. For example, a "200" with a
        // description and a "404" without one give {"200": description}. An action whose responses
        // all lack descriptions yields an empty map.
        Map<String, String> responseMap = null;
        if (action != null && action.getResponses() != null) {
            Map<String, Response> responses = action.getResponses();
            if (responses != null && !responses.isEmpty()) {
                responseMap = new HashMap<>();
                for (Map.Entry<String, Response> responseEntry : responses.entrySet()) {
                    if (responseEntry.getValue().getDescription() != null) {
                        responseMap.put(responseEntry.getKey(), responseEntry.getValue().getDescription());
                    }
                }
            }
        }
        return responseMap;
    }
}
