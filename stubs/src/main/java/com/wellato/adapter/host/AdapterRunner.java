/*
 * Stand-in for the host integration framework, which no registry serves: a short runner that
 * plays the host's part from the command line.
 */
package com.wellato.adapter.host;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.raml.RAMLAdapter;
import com.wellato.adapter.raml.RAMLConnectionManager;
import com.wellato.adapter.raml.RAMLFile;
import com.wellato.adapter.raml.RAMLHeader;
import com.wellato.adapter.raml.RAMLMetadataExplorer;
import com.wellato.adapter.raml.RAMLResource;
import com.wellato.adapter.raml.RAMLResourceFieldMetaData;
import com.wellato.adapter.raml.crud.RAMLEntity;
import com.wellato.adapter.raml.crud.RAMLResourceController;
import com.wellato.adapter.raml.services.RAMLArrayMetadata;
import com.wellato.adapter.raml.services.RAMLMetadata;
import com.wellato.adapter.raml.services.RAMLPrimitiveMetaData;
import com.wellato.adapter.raml.services.RAMLServicesMetadata;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Usage: FILE [read|create|update|delete OBJECT | invoke SERVICE] [name=value...] [--name=value...].
 * FILE alone explores and describes the RAML file; the --name=value pairs are dynamic connection
 * properties.
 */
public final class AdapterRunner {

    private static final String USAGE = "usage: FILE [read|create|update|delete OBJECT | invoke SERVICE]"
            + " [name=value...] [--name=value...]";

    private AdapterRunner() {
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        Map<String, Object> dynamicProperties = new LinkedHashMap<>();
        Map<String, Object> values = new LinkedHashMap<>();
        List<String> words = new ArrayList<>();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            if (equals < 0) {
                words.add(arg);
            } else if (arg.startsWith("--")) {
                dynamicProperties.put(arg.substring(2, equals), arg.substring(equals + 1));
            } else {
                values.put(arg.substring(0, equals), arg.substring(equals + 1));
            }
        }
        if (words.size() != 1 && words.size() != 3) {
            System.err.println(USAGE);
            System.exit(2);
        }
        RAMLConnectionManager connection = new RAMLConnectionManager();
        try (InputStream ramlStream = new FileInputStream(words.get(0))) {
            connection.setRamlStream(ramlStream);
            connection.initializeRaml(dynamicProperties);
            if (words.size() == 1) {
                describe(connection);
            } else {
                operate(connection, words.get(1), words.get(2), values);
            }
        } catch (DataAdapterException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        } finally {
            connection.destroyRaml();
        }
    }

    private static void describe(RAMLConnectionManager connection) throws DataAdapterException {
        for (Map.Entry<AdapterPropertyType, Object> property : new RAMLAdapter().getAdapterProperties().entrySet()) {
            System.out.println(property.getKey() + ": " + property.getValue());
        }
        RAMLMetadataExplorer explorer = new RAMLMetadataExplorer();
        for (RAMLFile group : explorer.getAllGroups(connection)) {
            System.out.println("Group " + group.getApiTitle());
            for (RAMLResource resource : explorer.getResources(connection, group)) {
                explorer.fetchResourceDetails(connection, resource);
                System.out.println("  Object " + resource.getDisplayName() + " " + resource.getUrl());
                List<RAMLResourceFieldMetaData> fields = resource.getRamlResourceMetaData();
                for (RAMLResourceFieldMetaData field : fields == null ? List.<RAMLResourceFieldMetaData>of() : fields) {
                    System.out.println("    " + field.getName() + ": " + field.getFieldType()
                            + (field.isPrimaryKey() ? " (primary key)" : ""));
                }
            }
            for (RAMLServicesMetadata service : explorer.getServices(connection, group)) {
                explorer.fetchDetails(connection, service);
                System.out.println("  Service " + service.getDisplayName() + ": " + service.getMethod().toUpperCase()
                        + " " + service.getUrl());
                for (RAMLHeader header : service.getListOfHeaders()) {
                    System.out.println("    header " + header.getName() + " = " + header.getDefaultValue());
                }
                System.out.println("    inputs");
                printElements(service.getInputTypes(), "      ");
                System.out.println("    outputs");
                printElements(service.getOutputTypes(), "      ");
            }
        }
    }

    private static void printElements(List<Object> elements, String indent) {
        for (Object element : elements) {
            RAMLMetadata metadata = (RAMLMetadata) element;
            String kind = metadata instanceof RAMLPrimitiveMetaData ? String.valueOf(((RAMLPrimitiveMetaData) metadata).getType())
                    : metadata instanceof RAMLArrayMetadata ? "array" : "object";
            String defaultValue = metadata instanceof RAMLPrimitiveMetaData ? ((RAMLPrimitiveMetaData) metadata).getDefaultValue() : null;
            System.out.println(indent + metadata.getName() + ": " + kind + (defaultValue == null ? "" : " = " + defaultValue));
            printElements(metadata.getElements(), indent + "  ");
        }
    }

    private static void operate(RAMLConnectionManager connection, String operation, String name, Map<String, Object> values)
            throws DataAdapterException {
        Context context = new Context();
        if ("invoke".equals(operation)) {
            if (!connection.getServiceMap().containsKey(name)) {
                throw new DataAdapterException("No service named " + name);
            }
            System.out.println(new RAMLServicesMetadata(name).invoke(values, connection, context));
            return;
        }
        RAMLResource resource = new RAMLResource(name);
        if (!connection.getResourceMap().containsKey(resource.getDisplayName())) {
            throw new DataAdapterException("No object named " + name);
        }
        RAMLResourceController controller = new RAMLResourceController();
        if ("read".equals(operation)) {
            for (Entity entity : controller.getAll(connection, resource, null, context).getEntities()) {
                RAMLEntity ramlEntity = (RAMLEntity) entity;
                Map<String, Object> fields = new TreeMap<>();
                ramlEntity.getFieldNames().forEach(field -> fields.put(field, ramlEntity.getFieldValue(field)));
                System.out.println(fields);
            }
            return;
        }
        new RAMLMetadataExplorer().fetchResourceDetails(connection, resource);
        RAMLEntity entity = new RAMLEntity(resource);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            entity.setFieldValue(value.getKey(), typedValue(resource, value.getKey(), (String) value.getValue()));
        }
        if ("create".equals(operation)) {
            controller.create(connection, resource, entity, context);
        } else if ("update".equals(operation)) {
            controller.update(connection, resource, entity, context);
        } else if ("delete".equals(operation)) {
            controller.delete(connection, resource, entity, context);
        } else {
            throw new DataAdapterException(USAGE);
        }
        System.out.println(operation + " " + name + " succeeded");
    }

    /**
     * The value in the Java type of its field's FieldType: INT as Long, DOUBLE as Double, BOOLEAN
     * as Boolean, else the text.
     */
    private static Object typedValue(RAMLResource resource, String fieldName, String text) throws DataAdapterException {
        FieldType type = null;
        for (RAMLResourceFieldMetaData field : resource.getRamlResourceMetaData()) {
            if (field.getName().equals(fieldName)) {
                type = field.getFieldType();
            }
        }
        try {
            if (FieldType.INT.equals(type)) {
                return Long.valueOf(text);
            } else if (FieldType.DOUBLE.equals(type)) {
                return Double.valueOf(text);
            }
        } catch (NumberFormatException e) {
            throw new DataAdapterException("Value " + text + " of " + fieldName + " is not a number", e);
        }
        return FieldType.BOOLEAN.equals(type) ? Boolean.valueOf(text) : text;
    }
}
