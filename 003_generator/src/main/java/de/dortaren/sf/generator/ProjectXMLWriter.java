/*
 * Serializes a Project into a UTF-8 XML file. The file holds a header and a root element with
 * version, name and package, then typed property elements, locale codes, a key-sorted resource
 * list and a sorted cross-reference list, and last three node trees written recursively. One
 * PrintWriter is kept in a field for the span of one write call, and every helper prints through
 * it, so the helpers work only while writeProject is running. Nesting uses a running indent that
 * each helper raises by indentSize for its children and lowers again before its closing tag.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.swing.PropertyMap;
import de.dortaren.sf.extras.util.NamedNumber;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

public class ProjectXMLWriter {

    /**
     * Spaces added per nesting level. The no-argument constructor uses 2, and 0 gives unindented
     * output.
     */
    private int indentSize;
    /**
     * Assigned at the start of writeProject and set back to null in its finally block, so it is
     * non-null only during a write.
     */
    private PrintWriter out;

    public ProjectXMLWriter() {
        this(2);
    }

    public ProjectXMLWriter(int indentSize) {
        this.indentSize=indentSize;
    }

    /**
     * Creates or overwrites xmlFile, and the file is closed before this returns, also when writing
     * fails.
     */
    public void write(Project project,File xmlFile) throws IOException {
        writeProject(project,xmlFile);
    }

    private void writeProject(Project project,File xmlFile) throws IOException {
        // Opening creates or truncates the file with UTF-8 encoding; if the file cannot be opened,
        // an IOException is raised before anything is written.
        out=new PrintWriter(xmlFile,"UTF-8");
        try {
            out.println("<?xml version='1.0' encoding='UTF-8'?>");
            out.print("<!DOCTYPE project SYSTEM \"");
            out.print("http://www.dortaren.de/dtd/SFProject-"+project.getVersion()+".dtd");
            out.println("\">");
            out.print("<project version=\"");
            out.print(project.getVersion());
            out.print("\" name=\"");
            out.print(quoteXML(project.getProjectName()));
            out.print("\" package=\"");
            out.print(project.getPackageName());
            out.println("\">");

            // Top-level properties sit one indentSize inside the root element, and writeProperty
            // skips any whose getter returns null.
            writeProperty("codeLevel",project.getCodeLevel(),indentSize);
            writeProperty("lineSeparator",project.getLineSeparator(),indentSize);
            writeProperty("jfdMode",project.getJfdMode(),indentSize);

            writeProperty("stringColumns",project.getStringColumns(),indentSize);
            writeProperty("byteColumns",project.getByteColumns(),indentSize);
            writeProperty("shortColumns",project.getShortColumns(),indentSize);
            writeProperty("integerColumns",project.getIntegerColumns(),indentSize);
            writeProperty("longColumns",project.getLongColumns(),indentSize);
            writeProperty("floatColumns",project.getFloatColumns(),indentSize);
            writeProperty("doubleColumns",project.getDoubleColumns(),indentSize);
            writeProperty("dateColumns",project.getDateColumns(),indentSize);
            writeProperty("timeColumns",project.getTimeColumns(),indentSize);
            writeProperty("timestampColumns",project.getTimestampColumns(),indentSize);

            writeLocaleCodes(project.getLocaleCodes(),indentSize);
            writeResourceList(project.getResources(),indentSize);

            writeCrossReferenceList(project.getCrossReferences(),indentSize);

            // Each tree starts from an empty path, so a root with text "Database" gets the path
            // comment "/Database".
            writeNode(project.getDatabaseNode(),"",indentSize);
            writeNode(project.getDomainNode(),"",indentSize);
            writeNode(project.getLibraryNode(),"",indentSize);

            out.println("</project>");
        } finally {
            // Closing here flushes the output and releases the file even when writeMap throws for
            // an unsupported value class. Clearing the field keeps a later call from writing
            // through a closed writer.
            out.close();
            out=null;
        }
    }

    /**
     * Writes one self-closing property element, or nothing at all when value is null. The class
     * attribute holds the runtime simple name, so an Integer 5 becomes class="Integer" value="5".
     * String values are escaped; other values are printed through toString.
     */
    private void writeProperty(String name, Object value, int indent) {
        if (value != null) {
            printIndent(indent);
            out.print("<property key=\"");
            out.print(name);
            out.print("\" class=\"");
            out.print(value.getClass().getSimpleName());
            out.print("\" value=\"");
            if (value instanceof String) {
                out.print(quoteXML((String)value));
            } else {
                out.print(value);
            }
            out.println("\" />");
        }
    }

    /**
     * Puts all codes on one line inside a single localeCodes element. A null list leaves the
     * element out, and an empty list yields an empty element.
     */
    private void writeLocaleCodes(List<String> localeCodes, int indent) {
        if (localeCodes == null) return;

        printIndent(indent);
        out.print("<localeCodes>");
        for (String localeCode : localeCodes) {
            out.print("<item value=\"");
            out.print(localeCode);
            out.print("\" />");
        }
        out.println("</localeCodes>");
    }

    /**
     * A null map leaves the element out. Each key becomes one resource element whose items are
     * written on the same line, in list order.
     */
    private void writeResourceList(Map<String, List<String>> resourceList, int indent) {
        if (resourceList == null) return;

        printIndent(indent);
        out.println("<resourceList>");
        indent+=indentSize;

        // The keys are copied and sorted, so output order does not depend on the map's iteration
        // order; a null key would make this sort throw.
        String[] keys=resourceList.keySet().toArray(new String[0]);
        Arrays.sort(keys);

        for (String key: keys) {
            List<String> values=resourceList.get(key);
            printIndent(indent);
            out.print("<resource key=\"");
            out.print(key);
            out.print("\">");
            // values muss nicht unbedingt gesetzt sein
            if (values != null) {
                for (String value : values) {
                    // einzelne Werte koennen null sein
                    if (value != null) {
                        out.print("<item value=\"");
                        out.print(quoteXML(value));
                        out.print("\" />");
                    } else {
                        // A null value still gets an item, just without a value attribute, so its
                        // position in the list is kept.
                        out.print("<item />");
                    }
                }
            }
            out.println("</resource>");
        }

        indent-=indentSize;
        printIndent(indent);
        out.println("</resourceList>");
    }

    /**
     * A null set leaves the element out; otherwise every reference becomes one self-closing
     * element, sorted first.
     */
    private void writeCrossReferenceList(Set<CrossReference> crossReferenceList, int indent) {
        if (crossReferenceList == null) return;

        printIndent(indent);
        out.println("<crossReferenceList>");
        indent+=indentSize;

        CrossReference[] crossReferences=crossReferenceList.toArray(new CrossReference[0]);
        // Sorts by import path, then by export path, both with String.compareTo. For example (A,Z)
        // comes before (B,A), and (A,X) before (A,Y). A null path in either field throws during
        // the sort.
        Arrays.sort(crossReferences,new Comparator<CrossReference>() {
            public int compare(CrossReference ref1,CrossReference ref2) {
                int ret=ref1.getImportPath().compareTo(ref2.getImportPath());
                if (ret == 0) {
                    ret=ref1.getExportPath().compareTo(ref2.getExportPath());
                }
                return ret;
            }
        });

        for (CrossReference crossReference  : crossReferences) {
            printIndent(indent);
            out.print("<crossReference import=\"");
            out.print(quoteXML(crossReference.getImportPath()));
            out.print("\" export=\"");
            out.print(quoteXML(crossReference.getExportPath()));
            out.println("\" />");
        }

        indent-=indentSize;
        printIndent(indent);
        out.println("</crossReferenceList>");
    }

    /**
     * Writes one node and then its whole subtree depth-first, in child order. Each element carries
     * an XML comment with the node's slash-separated path from its tree root, which makes the
     * output easier to follow.
     */
    private void writeNode(TreeNode node, String path, int indent) throws IOException {
        UserObject uo=TreeUtilities.getUserObject(node);
        // The path grows by one segment per level, for example "" then "/Database" then
        // "/Database/T1", and is passed down to the children.
        path+="/"+uo.getText();

        printIndent(indent);
        out.print("<node text=\"");
        out.print(quoteXML(uo.getText()));
        out.print("\" id=\"");
        out.print(uo.getID());
        out.print("\"> <!-- ");
        out.print(path);
        out.println(" -->");

        indent+=indentSize;

        // The three maps are written in a fixed order: metaData, settings, customData. A null map
        // is skipped.
        Map<String,Object> metaData=uo.getMetaData();
        if (metaData != null) {
            writeMap("metaData",metaData,path,indent);
        }
        Map<String,Object> settings=uo.getSettings();
        if (settings != null) {
            writeMap("settings",settings,path,indent);
        }
        Map customData=uo.getCustomData();
        if (customData != null) {
            writeMap("customData",customData,path,indent);
        }
        // Leaves get no children element. For other nodes the child nodes end up two indent steps
        // deeper than this node: one step for the children wrapper and one inside it.
        if (!node.isLeaf()) {
            printIndent(indent);
            out.println("<children>");
            indent+=indentSize;

            Enumeration<? extends TreeNode> e=node.children();
            while (e.hasMoreElements()) {
                TreeNode child=e.nextElement();
                writeNode(child,path,indent);
            }

            indent-=indentSize;
            printIndent(indent);
            out.println("</children>");
        }

        // Undoes the raise made before the maps, so the closing tag lines up with the opening one.
        indent-=indentSize;
        printIndent(indent);
        out.print("</node> <!-- ");
        out.print(path);
        out.println(" -->");
    }

    /**
     * Writes a map as one wrapper element with an entry per key. The entries follow the map's own
     * iteration order and are not sorted. A PropertyMap also adds its map ID as an attribute.
     */
    private void writeMap(String name, Map<String,?> map, String path, int indent) throws IOException {
        printIndent(indent);
        out.print("<");
        out.print(name);
        if (map instanceof PropertyMap) {
            out.print(" mapID=\"");
            out.print(((PropertyMap)map).getMapID());
            out.print("\"");
        }
        out.print("> <!-- ");
        out.print(path);
        out.println(" -->");
        indent+=indentSize;
        for (String key: map.keySet()) {
            Object value=map.get(key);
            printIndent(indent);
            out.print("<entry key=\"");
            out.print(key);
            if (value != null) {
                out.print("\" class=\"");
                String className=value.getClass().getSimpleName();
                // Only the simple class name is checked. Any other type, such as Long or Double,
                // aborts the whole write with an IOException after part of this entry's line has
                // already been printed.
                if (!("String".equals(className)
                        || "Integer".equals(className)
                        || "Short".equals(className)
                        || "Boolean".equals(className)
                        || "BigDecimal".equals(className)
                        || "NamedNumber".equals(className))) {
                    throw new IOException(new StringBuilder("Class \"").append(className).append("\" not supported as entry").toString());
                }
                out.print(className);
                // A NamedNumber is split into the wrapped number's class, its value, and its
                // escaped name, for example numberClass="Integer" value="3" numberName="...".
                if ("NamedNumber".equals(className)) {
                    Number n=((NamedNumber)value).getNumber();
                    String nname=((NamedNumber)value).getName();
                    out.print("\" numberClass=\"");
                    out.print(n.getClass().getSimpleName());
                    out.print("\" value=\"");
                    out.print(n);
                    out.print("\" numberName=\"");
                    out.print(quoteXML(nname));
                } else if ("String".equals(className)) {
                    out.print("\" value=\"");
                    out.print(quoteXML((String)value));
                } else {
                    out.print("\" value=\"");
                    out.print(value);
                }
                out.println("\" />");
            } else {
                // A null value leaves only the key attribute, so the reader sees an entry with no
                // class or value.
                out.println("\" />");
            }
        }
        indent-=indentSize;
        printIndent(indent);
        out.print("</");
        out.print(name);
        out.print("> <!-- ");
        out.print(path);
        out.println(" -->");
    }

    /**
     * Escapes the five XML special characters and writes control whitespace as numeric references.
     * Without that, a parser would turn a literal newline or tab in an attribute into a space. For
     * example, "a<b" becomes "a&lt;b". A null input throws.
     */
    private static String quoteXML(String str){
        char[] strArray = str.toCharArray();
        StringBuilder strBuffer = new StringBuilder();
        for(char ch : strArray){
            switch(ch){
                case '<'  : strBuffer.append("&lt;"); break;
                case '>'  : strBuffer.append("&gt;"); break;
                case '"'  : strBuffer.append("&quot;"); break;
                case '&'  : strBuffer.append("&amp;"); break;
                case '\'' : strBuffer.append("&apos;"); break;
                case '\b' : strBuffer.append("&#x8;"); break;
                case '\f' : strBuffer.append("&#xC;"); break;
                case '\n' : strBuffer.append("&#xA;"); break;
                case '\r' : strBuffer.append("&#xD;"); break;
                case '\t' : strBuffer.append("&#x9;"); break;
                default   : strBuffer.append(ch);
            }
        }
        return strBuffer.toString();
    }

    /**
     * Shared space buffer, static and so common to all instances. It is created on first use and
     * replaced by a longer one whenever a deeper indent is asked for.
     */
    private static char[] indentStr=null;

    /**
     * Writes the first indent characters of the shared buffer. For example, a call with 2 creates
     * a 2-space buffer, a call with 6 replaces it with 6 spaces, and a later call with 4 reuses
     * the first 4 of those.
     */
    private void printIndent(int indent) {
        if (indentStr == null || indent > indentStr.length) {
            indentStr=new char[indent];
            Arrays.fill(indentStr, ' ');
        }
        out.write(indentStr, 0, indent);
    }
}
