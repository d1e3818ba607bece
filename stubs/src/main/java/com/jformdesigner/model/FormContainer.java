/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A component holding other components, each with optional layout constraints.
 */
public class FormContainer extends FormComponent {

    private final FormLayoutManager layout;
    private final List<FormComponent> components = new ArrayList<FormComponent>();
    private final List<FormLayoutConstraints> constraints = new ArrayList<FormLayoutConstraints>();

    public FormContainer(String className, FormLayoutManager layout) {
        super(className);
        this.layout = layout;
    }

    public FormLayoutManager getLayout() {
        return layout;
    }

    public void add(FormComponent component) {
        add(component, null);
    }

    public void add(FormComponent component, FormLayoutConstraints constraints) {
        components.add(component);
        this.constraints.add(constraints);
    }

    public int getComponentCount() {
        return components.size();
    }

    public FormComponent getComponent(int index) {
        return components.get(index);
    }

    /**
     * Returns null for a component added without constraints.
     */
    public FormLayoutConstraints getLayoutConstraints(int index) {
        return constraints.get(index);
    }
}
