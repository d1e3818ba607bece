/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.runtime;

import com.jformdesigner.model.FormComponent;
import com.jformdesigner.model.FormContainer;
import com.jformdesigner.model.FormLayoutConstraints;
import com.jformdesigner.model.FormMessage;
import com.jformdesigner.model.FormModel;
import com.jformdesigner.model.FormObject;
import com.jformdesigner.model.SwingTableColumn;
import com.jformdesigner.model.SwingTableModel;

import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a form model as plain XML (UTF-8): the model with its properties, then the tree of
 * components with their layouts, constraints, properties and auxiliary properties.
 */
public class FormSaver {

    private final XMLStreamWriter out;
    private int depth;

    private FormSaver(XMLStreamWriter out) {
        this.out = out;
    }

    /**
     * Writes the model to the stream, which stays open.
     */
    public static void save(FormModel model, OutputStream stream) throws IOException, MultiException {
        try {
            XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, "UTF-8");
            out.writeStartDocument("UTF-8", "1.0");
            FormSaver saver = new FormSaver(out);
            saver.start("form");
            if (model.getContentType() != null) {
                out.writeAttribute("contentType", model.getContentType());
            }
            saver.writeProperties(model.getProperties());
            if (model.getRoot() != null) {
                saver.writeComponent("root", model.getRoot(), null);
            }
            saver.end();
            out.writeCharacters("\n");
            out.writeEndDocument();
            out.flush();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    private void start(String tag) throws XMLStreamException {
        out.writeCharacters("\n" + "  ".repeat(depth++));
        out.writeStartElement(tag);
    }

    private void end() throws XMLStreamException {
        out.writeCharacters("\n" + "  ".repeat(--depth));
        out.writeEndElement();
    }

    /** Writes an element without children; the text is left out when null. */
    private void leaf(String tag, String className, String text) throws XMLStreamException {
        out.writeCharacters("\n" + "  ".repeat(depth));
        out.writeStartElement(tag);
        if (className != null) {
            out.writeAttribute("class", className);
        }
        if (text != null) {
            out.writeCharacters(text);
        }
        out.writeEndElement();
    }

    private void writeComponent(String tag, FormComponent component, FormLayoutConstraints constraints)
            throws XMLStreamException {
        start(tag);
        if (component.getClassName() != null) {
            out.writeAttribute("class", component.getClassName());
        }
        if (component.getName() != null) {
            out.writeAttribute("name", component.getName());
        }
        FormContainer container = (component instanceof FormContainer) ? (FormContainer) component : null;
        if (container != null && container.getLayout() != null) {
            writeObject("layout", container.getLayout().getLayoutClass(), container.getLayout());
        }
        if (constraints != null) {
            writeObject("constraints", constraints.getConstraintsClass(), constraints);
        }
        writeProperties(component.getProperties());
        if (component.getAuxiliary() != null) {
            writeObject("auxiliary", null, component.getAuxiliary());
        }
        if (container != null) {
            for (int i = 0; i < container.getComponentCount(); i++) {
                writeComponent("component", container.getComponent(i), container.getLayoutConstraints(i));
            }
        }
        end();
    }

    private void writeObject(String tag, Class<?> type, FormObject object) throws XMLStreamException {
        start(tag);
        if (type != null) {
            out.writeAttribute("class", type.getName());
        }
        writeProperties(object.getProperties());
        end();
    }

    private void writeProperties(Map<String, Object> properties) throws XMLStreamException {
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            start("property");
            out.writeAttribute("name", property.getKey());
            writeValue(property.getValue());
            end();
        }
    }

    private void writeValue(Object value) throws XMLStreamException {
        if (value == null) {
            leaf("null", null, null);
        } else if (value instanceof FormMessage) {
            FormMessage message = (FormMessage) value;
            start("message");
            if (message.getBaseName() != null) {
                out.writeAttribute("baseName", message.getBaseName());
            }
            out.writeAttribute("key", message.getKey());
            end();
        } else if (value instanceof SwingTableModel) {
            writeTableModel((SwingTableModel) value);
        } else if (value instanceof Border) {
            // The insets need a component for borders measured in dialog units.
            Insets insets = ((Border) value).getBorderInsets(new JPanel());
            // Only the border's class and its insets are written here, so a titled border's text
            // or a line border's color is lost, while the real JFormDesigner saver keeps a
            // border's settings so the form reloads with them.
            start("border");
            out.writeAttribute("class", value.getClass().getName());
            out.writeAttribute("top", String.valueOf(insets.top));
            out.writeAttribute("left", String.valueOf(insets.left));
            out.writeAttribute("bottom", String.valueOf(insets.bottom));
            out.writeAttribute("right", String.valueOf(insets.right));
            end();
        } else if (value instanceof Class) {
            leaf("value", Class.class.getName(), ((Class<?>) value).getName());
        } else {
            // Any other value becomes just its class name and toString text (a Color gives
            // "java.awt.Color[r=...,g=...,b=...]"), which this stub never turns back into the
            // value; JFormDesigner's own saver stores such values so that they can be restored.
            leaf("value", value.getClass().getName(), value.toString());
        }
    }

    private void writeTableModel(SwingTableModel model) throws XMLStreamException {
        start("tableModel");
        for (int i = 0; i < model.getColumnNames().size(); i++) {
            start("column");
            writeColumnPart("name", model.getColumnNames().get(i));
            writeColumnPart("type", model.getColumnTypes().get(i));
            writeColumnPart("editable", model.getColumnEditables().get(i));
            SwingTableColumn info = model.getColumnInfos().get(i);
            if (info != null) {
                start("info");
                out.writeAttribute("minWidth", String.valueOf(info.getMinWidth()));
                out.writeAttribute("maxWidth", String.valueOf(info.getMaxWidth()));
                out.writeAttribute("preferredWidth", String.valueOf(info.getPreferredWidth()));
                out.writeAttribute("resizable", String.valueOf(info.isResizable()));
                if (info.getValues() != null) {
                    for (Object v : info.getValues()) {
                        writeValue(v);
                    }
                }
                end();
            }
            end();
        }
        for (Object row : model.getRowData()) {
            start("row");
            for (Object cell : (Iterable<?>) row) {
                writeValue(cell);
            }
            end();
        }
        end();
    }

    private void writeColumnPart(String tag, Object value) throws XMLStreamException {
        if (value != null) {
            start(tag);
            writeValue(value);
            end();
        }
    }
}
