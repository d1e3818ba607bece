/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

/**
 * The constraints of a component in its container: the constraints class and its
 * properties, e.g. "gridX" and "gridY".
 */
public class FormLayoutConstraints extends FormObject {

    private final Class<?> constraintsClass;

    public FormLayoutConstraints(Class<?> constraintsClass) {
        this.constraintsClass = constraintsClass;
    }

    public Class<?> getConstraintsClass() {
        return constraintsClass;
    }
}
