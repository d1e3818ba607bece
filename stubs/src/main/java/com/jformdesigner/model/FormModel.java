/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form: its content type, its properties and its root container.
 */
public class FormModel {

    private String contentType;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    private FormRoot root;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public FormRoot getRoot() {
        return root;
    }

    public void setRoot(FormRoot root) {
        this.root = root;
    }
}
