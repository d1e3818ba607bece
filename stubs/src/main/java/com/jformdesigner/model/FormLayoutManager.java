/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

/**
 * The layout of a container: the layout class and its properties, e.g. "$columnSpecs".
 */
public class FormLayoutManager extends FormObject {

    private final Class<?> layoutClass;

    public FormLayoutManager(Class<?> layoutClass) {
        this.layoutClass = layoutClass;
    }

    public Class<?> getLayoutClass() {
        return layoutClass;
    }
}
