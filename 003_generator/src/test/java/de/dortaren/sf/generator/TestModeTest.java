/*
 * Rebuilds the demo's domain beans and its data, logic and view classes in a project. With
 * generator.testMode set, it generates all of them in one call and compiles the output. It then
 * checks the number of generated files and a few marks in the sources: Position's superclass,
 * Kunde's TYP values and which panel builder base class Kunde and Auftrag get.
 */
package de.dortaren.sf.generator;

import static de.dortaren.sf.generator.GeneratorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** With -Dgenerator.testMode=true the beans and classes of the demo's tables compile against the framework. */
public class TestModeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 120000)
    public void demoBeansAndClassesCompile() throws Exception {
        // Set before the project is built and cleared in finally, so the test mode does not leak
        // into other tests.
        System.setProperty("generator.testMode", "true");
        try (Connection connection = connect("testmode")) {
            Project project = demoProject(connection);
            String d = "de.dortaren.sf.demo.domain";
            TreeNode domain = add(project.getDomainNode(), UserObjects.createDomainPackageInfo(d));
            bean(project, domain, "Kunde", "kunde", "kunr", "code", "name", "strasse", "land", "plz", "ort", "telefon", "typ", "kredit");
            bean(project, domain, "KundeSearch", "kunde", "kunr", "code", "name", "ort", "typ");
            bean(project, domain, "KundeHit", "kunde", "kunr", "code", "name", "ort", "telefon", "typ");
            bean(project, domain, "Artikel", "artikel", "artnr", "gruppe", "bezeichnung", "preis", "istbestand", "sollbestand", "autobestell");
            bean(project, domain, "ArtikelSearch", "artikel", "artnr", "gruppe", "bezeichnung", "autobestell");
            bean(project, domain, "ArtikelHit", "artikel", "artnr", "gruppe", "bezeichnung", "preis", "istbestand");
            bean(project, domain, "Auftrag", "auftrag", "aufnr", "datum", "kunr", "kuname=kunde.name", "bemerkung", "summe",
                "addbearb", "adddatum", "modbearb", "moddatum", "positionen:Position");
            bean(project, domain, "AuftragSearch", "auftrag", "aufnr", "datum", "kunr", "kuname=kunde.name");
            bean(project, domain, "AuftragHit", "auftrag", "aufnr", "datum", "kunr", "kuname=kunde.name", "summe");
            bean(project, domain, "Position", "position", "aufnr", "artnr", "artbez=artikel.bezeichnung", "anzahl", "einzelpreis", "gesamtpreis");
            // Each row is a library package followed by pairs of class type and bean pattern. %<s
            // reuses the previous argument, so for Kunde the pattern %sSearch %<sHit - becomes
            // KundeSearch KundeHit -.
            for (String[] pkg : new String[][] { { "data", "DataAdapter", "- - %s", "QueryAdapter", "%sSearch %<sHit -", "RefetchAdapter",
                "- %sHit %<s" }, { "logic", "Logic", "- - %s" }, { "view", "PanelBuilder", "%sSearch %<sHit %<s" } }) {
                TreeNode library = add(project.getLibraryNode(), UserObjects.createLibraryPackageInfo("de.dortaren.sf.demo." + pkg[0]));
                for (String name : new String[] { "Kunde", "Artikel", "Auftrag", "Position" }) {
                    for (int i = 1; i < pkg.length; i += 2) {
                        // Logic is the suffix of the class name while the type is BeanLogic, which
                        // gives for example KundeLogic of type BeanLogic.
                        String type = pkg[i].equals("Logic") ? "BeanLogic" : pkg[i];
                        // Position has no search or hit beans, so it gets a fixed pattern; its
                        // DataAdapter also names Auftrag after it.
                        String beans = name.equals("Position") ? "- - Position" + (i == 1 && pkg[0].equals("data") ? " Auftrag" : "")
                            : String.format(pkg[i + 1], name);
                        // Position only gets the first class of each package: PositionDataAdapter,
                        // PositionLogic and PositionPanelBuilder.
                        if (i == 1 || !name.equals("Position")) {
                            cls(library, d, name + pkg[i], type, beans);
                        }
                    }
                }
            }
            GeneratorModel model = openModel(project, tmp.newFile("demo.ser"));
            List<TreeNode> nodes = new ArrayList<TreeNode>();
            // Collects the nodes one level below each package of both trees, that is the ten beans
            // and the eighteen classes, and hands them all to the library tree manager.
            for (TreeNode root : new TreeNode[] { model.getProject().getDomainNode(), model.getProject().getLibraryNode() }) {
                for (int i = 0; i < root.getChildCount(); i++) {
                    for (int j = 0; j < root.getChildAt(i).getChildCount(); j++) {
                        nodes.add(root.getChildAt(i).getChildAt(j));
                    }
                }
            }
            GeneratorUtilities.setSourcePath(tmp.getRoot().getPath());
            model.getLibraryTreeManager().generateObjects(nodes.toArray(new TreeNode[0]), false);
            GeneratorUtilities.setSourcePath(null);
            File dir = new File(tmp.getRoot(), "de/dortaren/sf/demo");
            // 28 is ten beans plus eighteen classes: data has three classes for each of three
            // names plus one for Position, while logic and view have one per name. Passing the
            // output as the message shows the generator's log when the count differs.
            assertEquals(model.getOutputChannel().getText(), 28, model.getOutputChannel().getText().split("File generated.").length - 1);
            assertEquals("", compile(dir));
            String position = read(dir, "domain/Position");
            assertTrue(position, position.contains("extends de.dortaren.sf.framework.goodies.ValidateableModel"));
            assertTrue(read(dir, "domain/Kunde").contains("TYP_VALUES = new String[] {\n\t\t\"E\", \"S\", \"H\""));
            assertTrue(read(dir, "view/KundePanelBuilder").contains("SeloPanelBuilder"));
            assertTrue(read(dir, "view/AuftragPanelBuilder").contains("DetailPanelBuilder"));
        } finally {
            System.clearProperty("generator.testMode");
        }
    }

    private static String read(File dir, String name) throws Exception {
        // ISO-8859-1 maps every byte to a character, so reading never fails on malformed input.
        return Files.readString(new File(dir, name + ".java").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
