/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

/**
 * The top container of a form model; it has no class and no layout.
 */
public class FormRoot extends FormContainer {

    public FormRoot() {
        super(null, null);
    }
}
