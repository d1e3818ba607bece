/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bag of named properties; values are kept as set and read back.
 */
public class FormObject {

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Returns null when the property is not set.
     */
    public String getPropertyString(String name) {
        Object value = properties.get(name);
        return (value == null) ? null : value.toString();
    }

    public void setPropertyInt(String name, int value) {
        properties.put(name, Integer.valueOf(value));
    }

    /**
     * Returns 0 when the property is not set.
     */
    public int getPropertyInt(String name) {
        Object value = properties.get(name);
        return (value instanceof Number) ? ((Number) value).intValue() : 0;
    }

    public void setPropertyBoolean(String name, boolean value) {
        properties.put(name, Boolean.valueOf(value));
    }

    /**
     * Returns false when the property is not set.
     */
    public boolean getPropertyBoolean(String name) {
        return Boolean.TRUE.equals(properties.get(name));
    }

    /**
     * All properties in the order they were first set, for FormSaver.
     */
    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
