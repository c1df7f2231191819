/*
 * Stand-in for the kd.bos platform (see README): an entity type, its name and its fields (header and
 * entries) by name. The fields are put in with addProperty, which only the stand-in has.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {
    private final String name;
    private final Map<String, IDataEntityProperty> properties = new HashMap<>();

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MainEntityType addProperty(String fieldName, IDataEntityProperty property) {
        properties.put(fieldName, property);
        return this;
    }

    public IDataEntityProperty getProperty(String fieldName) {
        return properties.get(fieldName);
    }
}
