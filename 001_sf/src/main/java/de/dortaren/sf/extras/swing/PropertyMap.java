/*
 * Holds property values in insertion order, plus a process-wide registry of per-property metadata
 * that property tables read: type, enumerated choices, editability and nullability. Metadata is
 * keyed by a map ID and a property key, not by the map instance. So every PropertyMap created with
 * an equal ID shares the same registered descriptions, and registration can happen before or after
 * the map is filled. Instance lookups pass the map's own ID to the static registry and fall back
 * to defaults when nothing is registered.
 */
package de.dortaren.sf.extras.swing;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyMap<K,V> extends LinkedHashMap<K,V> {

    private static final long serialVersionUID = 4906467157410219394L;

    /**
     * Editability levels accepted by the int-based registerPropertyInfo; any other value makes
     * PropertyInfo throw IllegalArgumentException.
     */
    public static final int NOT_EDITABLE = 0;
    public static final int EDITABLE_NO_NULLS = 1;
    public static final int EDITABLE = 2;

    /**
     * Static and shared by all maps; entries stay until unregistered, and registering the same ID
     * and key again replaces the earlier entry.
     */
    private static final Map<PropertyKey<Object>,PropertyInfo> propertyInfos = new HashMap<PropertyKey<Object>,PropertyInfo>();

    private Object mapID;

    public PropertyMap(Object mapID) {
        super();
        setMapID(mapID);
    }

    public PropertyMap(Object mapID, Map<K,V> map) {
        super(map);
        setMapID(mapID);
    }

    /**
     * A null ID is rejected because registry lookups build a PropertyKey from it, and that key's
     * equals and hashCode call into the ID.
     */
    private void setMapID(Object mapID) {
        if (mapID == null) throw new NullPointerException("mapID must not be null");
        this.mapID = mapID;
    }

    public Object getMapID() {
        return mapID;
    }

    /**
     * A null mapID or key throws NullPointerException from the PropertyKey constructor.
     */
    public static <K> void registerPropertyInfo(Object mapID, K key, Class<?> type, int editable) {
        propertyInfos.put(new PropertyKey(mapID, key), new PropertyInfo(type, editable));
    }

    public static <K> void registerPropertyInfo(Object mapID, K key, Class<?> type, Object[] subjectValues, Object[] viewValues, boolean editable) {
        propertyInfos.put(new PropertyKey(mapID, key), new PropertyInfo(type, subjectValues, viewValues, editable));
    }

    public static <K> void unregisterPropertyInfo(Object mapID, K key) {
        propertyInfos.remove(new PropertyKey(mapID, key));
    }

    public static <K> PropertyInfo getPropertyInfo(Object mapID, K key) {
        return (PropertyInfo)propertyInfos.get(new PropertyKey(mapID, key));
    }

    public PropertyInfo getPropertyInfo(K key) {
        return getPropertyInfo(mapID, key);
    }

    /**
     * Unregistered keys report Object.class and, in the methods below, count as not enumerable,
     * not editable and not nullable.
     */
    public Class<?> getType(K key) {
        PropertyInfo pi = getPropertyInfo(key);
        return (pi != null) ? pi.getType() : Object.class;
    }

    public Object[] getSubjectValues(K key) {
        PropertyInfo pi = getPropertyInfo(key);
        return (pi != null) ? pi.getSubjectValues() : null;
    }

    public Object[] getViewValues(K key) {
        PropertyInfo pi = getPropertyInfo(key);
        return (pi != null) ? pi.getViewValues() : null;
    }

    public boolean isEnumerable(K key) {
        PropertyInfo pi = getPropertyInfo(key);
        return (pi != null) ? pi.isEnumerable() : false;
    }

    public boolean isEditable(K key) {
        PropertyInfo pi = getPropertyInfo(key);
        return (pi != null) ? pi.isEditable() : false;
    }

    public boolean isNullable(K key) {
        PropertyInfo pi = getPropertyInfo(key);
        return (pi != null) ? pi.isNullable() : false;
    }

    /**
     * Equality needs both parts to match, and the hash is 31 * mapID.hashCode() + key.hashCode(),
     * so ("prefs", "width") and ("other", "width") are separate entries.
     */
    public static class PropertyKey<K> {

        private Object mapID;
        private K key;

        public PropertyKey(Object mapID, K key) {
            if (mapID == null) throw new NullPointerException("mapID must not be null");
            if (key == null) throw new NullPointerException("key must not be null");
            this.mapID = mapID;
            this.key = key;
        }

        public Object getMapID() {
            return mapID;
        }

        public K getKey() {
            return key;
        }

        public boolean equals(Object obj) {
            if (obj instanceof PropertyKey) {
                PropertyKey<?> pk = (PropertyKey)obj;
                return mapID.equals(pk.mapID) && key.equals(pk.key);
            } else {
                return false;
            }
        }

        public int hashCode() {
            return 31 * mapID.hashCode() + key.hashCode();
        }

        public String toString() {
            return mapID + "." + key;
        }
    }

    public static class PropertyInfo {

        private Class type;
        private Object[] subjectValues;
        private Object[] viewValues;
        private boolean editable;
        private boolean nullable;

        /**
         * NOT_EDITABLE leaves both flags false, EDITABLE_NO_NULLS sets only editable, and EDITABLE
         * sets editable and nullable. Info built here has no value lists, so isEnumerable is
         * false.
         */
        public PropertyInfo(Class<?> type, int editable) {
            if (type == null) throw new NullPointerException("type must not be null");
            switch(editable) {
                case NOT_EDITABLE:
                    break;
                case EDITABLE_NO_NULLS:
                    this.editable = true;
                    break;
                case EDITABLE:
                    this.editable = true;
                    this.nullable = true;
                    break;
                default:
                    throw new IllegalArgumentException("editable must be one of NOT_EDITABLE, EDITABLE_NO_NULLS, EDITABLE");
            }
            this.type = type;
        }

        /**
         * Both arrays are paired by index and stored as given. A list property is nullable only
         * when it is editable and some subject value is null. For example, subjects {null, "a"}
         * with editable true gives nullable true, while editable false leaves it false.
         */
        public PropertyInfo(Class<?> type, Object[] subjectValues, Object[] viewValues, boolean editable) {
            if (type == null) throw new NullPointerException("type must not be null");
            if ((subjectValues == null) || (viewValues == null)) throw new IllegalArgumentException("subjectValues and viewValues must not be null");
            if (subjectValues.length != viewValues.length) throw new IllegalArgumentException("subjectValues and viewValues must have equal length");
            this.type = type;
            this.subjectValues = subjectValues;
            this.viewValues = viewValues;
            this.editable = editable;
            if (editable) {
                for (Object subjectValue : subjectValues) {
                    if (subjectValue == null) {
                        nullable = true;
                        break;
                    }
                }
            }
        }

        public Class<?> getType() {
            return type;
        }

        public Object[] getSubjectValues() {
            return subjectValues;
        }

        public Object[] getViewValues() {
            return viewValues;
        }

        /**
         * True only for info built with the value-list constructor, since the other constructor
         * leaves subjectValues null.
         */
        public boolean isEnumerable() {
            return subjectValues != null;
        }

        public boolean isEditable() {
            return editable;
        }

        public boolean isNullable() {
            return nullable;
        }
    }
}
