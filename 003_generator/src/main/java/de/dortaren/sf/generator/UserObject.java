package de.dortaren.sf.generator;

import java.io.Serializable;
import java.util.Map;

/**
 * The data of one tree node: a kind ID (see {@link UserObjects}), the display text and three
 * maps for meta data, settings and custom data. Any map may be null.
 */
public class UserObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private String text;
    private Map<String, Object> metaData;
    private Map<String, Object> settings;
    private Map<String, Object> customData;

    public UserObject(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getID() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    /**
     * Returns null when there is no meta data or no value for the key.
     */
    public Object getMetaData(String key) {
        return (metaData == null) ? null : metaData.get(key);
    }

    public void setMetaData(Map<String, Object> metaData) {
        this.metaData = metaData;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, Object> settings) {
        this.settings = settings;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    /**
     * The tree shows the text.
     */
    @Override
    public String toString() {
        return text;
    }
}
