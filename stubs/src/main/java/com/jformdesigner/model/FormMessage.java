/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

/**
 * A text given by a resource key; a null base name means the form's bundle.
 */
public class FormMessage {

    private final String baseName;
    private final String key;

    public FormMessage(String baseName, String key) {
        this.baseName = baseName;
        this.key = key;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getKey() {
        return key;
    }
}
