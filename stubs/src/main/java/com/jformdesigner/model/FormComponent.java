/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

/**
 * A component of a form: its class name, its name, its properties and the auxiliary
 * properties that steer code generation.
 */
public class FormComponent extends FormObject {

    private final String className;
    private String name;
    private FormObject auxiliary;

    public FormComponent(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The auxiliary properties; the same object on every call.
     */
    public FormObject auxiliary() {
        if (auxiliary == null) {
            auxiliary = new FormObject();
        }
        return auxiliary;
    }

    /**
     * Returns null while no auxiliary property was asked for, for FormSaver.
     */
    public FormObject getAuxiliary() {
        return auxiliary;
    }
}
