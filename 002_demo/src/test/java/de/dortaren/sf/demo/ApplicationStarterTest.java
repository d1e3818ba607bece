/*
 * Drives the demo application end to end: start() boots ApplicationStarter against an in-memory H2
 * database chosen through system properties, and each test opens a form from the shared
 * ViewFactory, fires its actions by id and checks beans, hit lists and database rows. All Swing
 * access goes through run, onEdt or await, so it happens on the event dispatch thread, and await
 * polls until background work is done. Dialogs go to the HANDLER proxy, which records what it was
 * given in said and shown and answers questions with the static answer. All tests share one
 * database, so each test uses its own key range.
 */
package de.dortaren.sf.demo;

import static org.junit.Assert.*;

import de.dortaren.sf.demo.domain.Artikel;
import de.dortaren.sf.demo.domain.ArtikelHit;
import de.dortaren.sf.demo.domain.ArtikelSearch;
import de.dortaren.sf.demo.domain.Auftrag;
import de.dortaren.sf.demo.domain.AuftragHit;
import de.dortaren.sf.demo.domain.Kunde;
import de.dortaren.sf.demo.domain.KundeHit;
import de.dortaren.sf.demo.domain.KundeSearch;
import de.dortaren.sf.demo.domain.Position;
import de.dortaren.sf.demo.view.ArtikelPresentationModel;
import de.dortaren.sf.framework.ViewFactory;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.goodies.ReportPane;
import de.dortaren.sf.framework.interaction.CustomView;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.model.SeloModel;
import de.dortaren.sf.framework.view.ComponentUtilities;
import de.dortaren.sf.framework.view.DetailView;
import de.dortaren.sf.framework.view.FormSettingsView;
import de.dortaren.sf.framework.view.FormView;
import de.dortaren.sf.framework.view.SeloView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The demo's jobs: ApplicationStarter with config/view.properties and config/help.properties on H2
 * in memory (needs a display). Forms are driven through their actions; dialogs go to HANDLER.
 */
public class ApplicationStarterTest
{
	/**
	 * The first main frame, found by title once startup has shown it; mainWindow reads its buttons
	 * and excludes it when looking for the second frame.
	 */
	private static JFrame main;
	private static ViewFactory factory;
	private static Connection db;
	/**
	 * Returned by HANDLER for every method with an int result; kundeRules and optimisticLocking
	 * set 1 to stop a save and 0 to let it go ahead. The field is static, so both tests end with
	 * it back at 0 for the tests that follow.
	 */
	private static int answer;
	/**
	 * First argument of every non-Object call on HANDLER, in call order; tests read its size or
	 * last element to see which message or pane the form produced.
	 */
	private static final List<Object> said = new ArrayList<>();
	/**
	 * The last CustomView passed to HANDLER; selo and the detail checks cast it to the view they
	 * expect.
	 */
	private static CustomView shown;
	private static final InteractionHandler HANDLER = (InteractionHandler) Proxy.newProxyInstance(
		InteractionHandler.class.getClassLoader(), new Class<?>[] { InteractionHandler.class }, (p, m, a) -> {
			// equals, hashCode and toString are answered here and not recorded, so comparing or
			// printing the handler does not add entries to said.
			if(m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "HANDLER";
			said.add(a[0]);
			if(a[0] instanceof CustomView)
				shown = (CustomView) a[0];
			// Methods returning anything but int get null, which covers void methods.
			return m.getReturnType() == int.class ? answer : null;
		});

	@BeforeClass
	public static void start() throws Exception
	{
		// Fixes the default locale so the formatting and parsing done by the application are the
		// same on every machine.
		Locale.setDefault(Locale.US);
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive when connections close, which
		// matters because mainWindow closes the application's connection while the test's own
		// connection and later tests still use it. INIT runs the schema script when a connection
		// is opened.
		Files.write(Paths.get("target/test-db.properties"), ("defaultConnectionName=demo\ndemo.driverClassName=org.h2.Driver\n"
			+ "demo.url=jdbc:h2:mem:demo;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'config/schema.sql'\ndemo.username=sa\ndemo.password=\n").getBytes());
		// The properties must be set before ApplicationStarter is created so that it reads these
		// files.
		System.setProperty("framework.db.properties", "target/test-db.properties");
		System.setProperty("framework.view.properties", "config/view.properties");
		System.setProperty("framework.help.properties", "config/help.properties");
		ApplicationStarter starter = new ApplicationStarter(new String[0]);
		// The starter is a Runnable run on the event thread; window() then polls until a JFrame
		// titled "sf Demo" is showing.
		SwingUtilities.invokeLater(starter);
		main = window(JFrame.class, "sf Demo", null);
		factory = (ViewFactory) field(starter, "viewFactory");
		// A second connection to the same named in-memory database, used for the tests' own
		// inserts and checks.
		db = DriverManager.getConnection("jdbc:h2:mem:demo", "sa", "");
	}

	/** Two buttons per form open it as frame and as internal frame; -l logs in first; closing the main window closes the connection. */
	@Test
	public void mainWindow() throws Exception
	{
		List<AbstractButton> buttons = all(main, AbstractButton.class);
		// all walks the tree depth-first, so the buttons come in pairs per form: index 2*i opens
		// the form as a frame and 2*i+1 as an internal frame, both with the same icon.
		assertEquals(6, buttons.size());
		String[] titles = { "Kunden", "Artikel", "Aufträge" };
		for(int i = 0; i < 3; i++)
		{
			assertNotNull(buttons.get(2 * i).getIcon());
			assertEquals(buttons.get(2 * i).getIcon(), buttons.get(2 * i + 1).getIcon());
			run(buttons.get(2 * i)::doClick);
			Window w = window(JFrame.class, titles[i], null);
			// The close is dispatched as if a user clicked the close box, and await waits until
			// the frame is disposed.
			run(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
			await(() -> !w.isDisplayable());
			run(buttons.get(2 * i + 1)::doClick);
			// The internal frame sits inside the main frame's component tree, so all() finds it
			// there.
			await(() -> !all(main, JInternalFrame.class).isEmpty());
			JInternalFrame f = all(main, JInternalFrame.class).get(0);
			assertEquals(titles[i], f.getTitle());
			run(f::doDefaultCloseAction);
			await(() -> all(main, JInternalFrame.class).isEmpty());
		}
		// With -l the starter shows a login dialog before its main frame.
		ApplicationStarter starter = new ApplicationStarter(new String[] { "-l" });
		SwingUtilities.invokeLater(starter);
		JDialog login = window(JDialog.class, "sf Demo", null);
		run(() -> {
			// The user field is the first text field that is neither a password field nor a combo
			// box's editor, whose parent is the combo box; pressing the default button submits the
			// login.
			all(login, JTextField.class).stream().filter(t -> !(t instanceof JPasswordField) && !(t.getParent() instanceof JComboBox)).findFirst().get().setText("sa");
			login.getRootPane().getDefaultButton().doClick();
		});
		// Passing main as the window to skip finds the new frame, which has the same title.
		JFrame second = window(JFrame.class, "sf Demo", main);
		assertEquals(JFrame.EXIT_ON_CLOSE, second.getDefaultCloseOperation());
		// The listeners are called directly because dispatching WINDOW_CLOSING to a frame with
		// EXIT_ON_CLOSE would make Swing call System.exit and end the test JVM.
		run(() -> {
			for(WindowListener l : second.getWindowListeners())
				l.windowClosing(new WindowEvent(second, WindowEvent.WINDOW_CLOSING));
		});
		// The starter's window listener must have closed its connection, which is read by
		// reflection.
		assertTrue(((Connection) field(starter, "sharedConnection")).isClosed());
	}

	/** The customer form's search, paging, new, copy, edit, view, delete, cancel, settings, about and help; the hit list follows. */
	@Test
	public void kundeForm() throws Exception
	{
		// system_range inserts eleven customers, 201 to 211, all in Hamburg; with customer 200
		// that makes 12 matches for "Ham": the first search shows 10 and continueSearch adds the
		// other 2.
		sql("insert into kunde (kunr, code, name, ort, typ) select x, 'HH' || x, 'Hanse ' || x, 'Hamburg', 'E' from system_range(201, 211)");
		FormView v = open("kunde");
		FormModel m = act(v, "new");
		Kunde k = (Kunde) m.getWorkBean();
		run(() -> { k.setKunr(200); k.setCode("MUE"); k.setName("Müller"); k.setOrt("Hamburg"); k.setTyp("S"); });
		act(v, "save");
		// After a save the new customer is the first entry of the hit list.
		assertEquals(200, hit(m, 0).getKunr().intValue());
		search(v, s -> s.setOrt("Ham"));
		assertEquals(10, m.getHitList().size());
		act(v, "continueSearch");
		assertEquals(12, m.getHitList().size());
		// Each criterion together with Ort Hamburg narrows the hits to customer 200 alone; the
		// partial values "MU" and "Mü" still match "MUE" and "Müller", while the others have codes
		// HH…, names Hanse… and typ E.
		for(Consumer<KundeSearch> c : List.<Consumer<KundeSearch>>of(s -> s.setKunr(200), s -> s.setCode("MU"), s -> s.setName("Mü"), s -> s.setTyp("S")))
		{
			search(v, c.andThen(s -> s.setOrt("Hamburg")));
			assertEquals(1, m.getHitList().size());
			assertEquals(200, hit(m, 0).getKunr().intValue());
		}
		select(m, 0);
		act(v, "copy");
		// Copy clears the key, so a new kunr (212) is set before saving the copy.
		assertNull(((Kunde) m.getWorkBean()).getKunr());
		run(() -> ((Kunde) m.getWorkBean()).setKunr(212));
		act(v, "save");
		assertEquals(2, m.getHitList().size());
		assertEquals("Müller", hit(m, 0).getName());
		select(m, 0);
		act(v, "edit");
		run(() -> ((Kunde) m.getWorkBean()).setName("Meier"));
		act(v, "save");
		assertEquals("Meier", hit(m, 0).getName());
		// The change is checked in the database through the test's own connection, not only in the
		// hit list.
		assertEquals("Meier", string("select name from kunde where kunr = 212"));
		select(m, 0);
		act(v, "view");
		assertEquals(4, m.getStateModel().getDataManagerEditMode());
		act(v, "cancel");
		select(m, 0);
		act(v, "edit");
		// delete removes the record open for editing; deleteDirectly below removes the selected
		// hit without opening it.
		act(v, "delete");
		assertEquals(1, m.getHitList().size());
		select(m, 0);
		act(v, "deleteDirectly");
		assertEquals(0, m.getHitList().size());
		// string returns null when no row matches, so this proves both rows are gone.
		assertNull(string("select name from kunde where kunr in (200, 212)"));
		act(v, "new");
		run(() -> ((Kunde) m.getWorkBean()).setName("X"));
		// said is cleared so the check below sees exactly one question, raised by cancelling a new
		// record that has changes; HANDLER answers it with 0.
		said.clear();
		act(v, "cancel");
		assertEquals(1, said.size());
		assertEquals(0, m.getStateModel().getDataManagerMode());
		// Settings are shown through the handler, so shown holds the FormSettingsView.
		act(v, "settings");
		assertTrue(shown instanceof FormSettingsView);
		act(v, "about");
		// The about text must contain the connection URL.
		assertTrue(said.get(said.size() - 1).toString().contains("jdbc:h2:mem:demo"));
		assertTrue(m.getActionManager().getAction("help").isEnabled());
	}

	/** Mandatory kunr, code and name; a duplicate kunr is refused; the PLZ/Land and PLZ/Ort warnings ask before saving. */
	@Test
	public void kundeRules() throws Exception
	{
		// Customer 300 exists beforehand so that entering kunr 300 hits the duplicate check.
		sql("insert into kunde (kunr, code, name) values (300, 'A', 'A')");
		FormView v = open("kunde");
		FormModel m = act(v, "new");
		// A fresh new record already reports all three mandatory fields, named by their labels.
		String errors = m.getLogicManager().getResult().getMessagesText();
		for(String label : new String[] { "Kundennr.", "Code", "Name" })
			assertTrue(errors, errors.contains(label));
		Kunde k = (Kunde) m.getWorkBean();
		// The key field is found by its field type; setting its text and then firing focusLost
		// commits the text to the bean, as typing and leaving the field would.
		JFormattedTextField kunr = all(v.getContentPane(), JFormattedTextField.class).stream()
			.filter(f -> ComponentUtilities.getFieldType(f) == ComponentUtilities.KEY_FIELD).findFirst().get();
		run(() -> {
			kunr.setText("300");
			for(FocusListener l : kunr.getFocusListeners())
				l.focusLost(new FocusEvent(kunr, FocusEvent.FOCUS_LOST));
			k.setCode("B");
			k.setName("B");
		});
		// The typed key reached the bean, and the result shows an error because 300 already
		// exists.
		assertEquals(300, k.getKunr().intValue());
		assertTrue(m.getLogicManager().getResult().hasErrors());
		act(v, "save");
		// The refused save leaves one row with kunr 300.
		assertEquals(1, count("select count(*) from kunde where kunr = 300"));
		run(() -> { k.setKunr(301); k.setLand("D"); k.setPlz("3539"); });
		// Land D with the four-digit PLZ 3539 gives the PLZ/Land warning; the next step fixes the
		// length but pairs 60311 with Gießen.
		assertEquals("PLZ/Land: In Deutschland hat die PLZ fünf Stellen.", m.getLogicManager().getResult().getMessagesText());
		run(() -> { k.setPlz("60311"); k.setOrt("Gießen"); });
		assertEquals("PLZ/Ort: Die PLZ von Gießen beginnt mit 35.", m.getLogicManager().getResult().getMessagesText());
		// With answer 1 the warning question stops the save; with answer 0 the record is saved
		// despite the warning.
		answer = 1;
		act(v, "save");
		assertEquals(0, count("select count(*) from kunde where kunr = 301"));
		answer = 0;
		act(v, "save");
		assertEquals(1, count("select count(*) from kunde where kunr = 301"));
		act(v, "new");
		// PLZ 35390 with Gießen in Germany satisfies both rules, so no warning remains.
		run(() -> { Kunde n = (Kunde) m.getWorkBean(); n.setLand("D"); n.setPlz("35390"); n.setOrt("Gießen"); });
		assertFalse(m.getLogicManager().getResult().hasWarnings());
	}

	/** The article form with ArtikelPresentationModel, the autobestell rule and the tri-state search. */
	@Test
	public void artikelForm() throws Exception
	{
		// Two TRI articles, 301 and 302, so the three search states give different hit counts.
		sql("insert into artikel values (301, 'TRI', 'Nein', 1, 1, 1, false), (302, 'TRI', 'Offen', 1, null, 1, null)");
		FormView v = open("artikel");
		assertTrue(v.getWorkModel() instanceof ArtikelPresentationModel);
		FormModel m = act(v, "new");
		String errors = m.getLogicManager().getResult().getMessagesText();
		for(String label : new String[] { "Artikelnr.", "Gruppe", "Bezeichnung", "Preis" })
			assertTrue(errors, errors.contains(label));
		Artikel a = (Artikel) m.getWorkBean();
		// Artnr 301 already exists, so the result has errors; with a stock value set the
		// autobestell component stays enabled.
		run(() -> { a.setArtnr(301); a.setGruppe("TRI"); a.setBezeichnung("Ja"); a.setPreis(new BigDecimal("2.50")); a.setAutobestell(true); });
		assertTrue(m.getLogicManager().getResult().hasErrors());
		assertTrue(v.getWorkModel().getComponentModel("autobestell").isEnabled());
		// Clearing istbestand also clears autobestell and disables its component.
		run(() -> a.setIstbestand(null));
		assertNull(a.getAutobestell());
		assertFalse(v.getWorkModel().getComponentModel("autobestell").isEnabled());
		// The unique artnr 300 with stock 5 lets the save succeed, giving a third TRI article.
		run(() -> { a.setArtnr(300); a.setIstbestand(5); a.setAutobestell(true); });
		act(v, "save");
		for(Boolean b : new Boolean[] { null, true, false })
		{
			act(v, "resetSearch");
			run(() -> { ArtikelSearch s = (ArtikelSearch) m.getSearchBean(); s.setGruppe("TRI"); s.setAutobestell(b); });
			act(v, "startSearch");
			// Trace: null matches 300, 301 and 302, so 3 hits led by 300; true matches only 300;
			// false matches only 301.
			assertEquals(b == null ? 3 : 1, m.getHitList().size());
			assertEquals(b == null ? 300 : b ? 300 : 301, ((ArtikelHit) m.getHitList().get(0)).getArtnr().intValue());
		}
	}

	/** A new order with the customer selo, rows added, inserted and removed, the article selo, the line detail; saved, edited and deleted with its lines. */
	@Test
	public void auftragForm() throws Exception
	{
		sql("insert into kunde (kunr, code, name) values (400, 'K', 'Kunde 400')");
		sql("insert into artikel (artnr, gruppe, bezeichnung, preis) values (401, 'A', 'Kabel', 2.50), (402, 'A', 'Stecker', 1.20)");
		FormView v = open("auftrag");
		FormModel m = act(v, "new");
		Auftrag a = (Auftrag) m.getWorkBean();
		run(() -> { a.setAufnr(4000); a.setDatum(java.sql.Date.valueOf("2026-12-17")); });
		// selo opens the customer lookup, finds 400 and accepts it, which fills kuname.
		selo(v, "selo.kunr", 400);
		assertEquals("Kunde 400", a.getKuname());
		act(v, "addRowN.positionen");
		run(() -> { pos(a, 0).setArtnr(401); pos(a, 0).setAnzahl((short) 2); });
		// Setting the article number sends a change message to the handler.
		assertTrue(said.contains("Artikelnr.: null -> 401."));
		act(v, "insertRowN.positionen");
		// Selecting the artnr column decides which column the row selo fills; the inserted row
		// becomes row 0, the one the selo fills with 402.
		run(() -> v.getWorkModel().getColumnSelection("positionen").setValue("artnr"));
		selo(v, "seloN.positionen", 402);
		Position p = pos(a, 0);
		assertEquals("Stecker", p.getArtbez());
		run(() -> p.setAnzahl((short) 3));
		// 3 × 1.20 = 3.60; the order sum is 2 × 2.50 + 3.60 = 8.60.
		assertEquals(new BigDecimal("3.60"), p.getGesamtpreis());
		assertEquals(new BigDecimal("8.60"), a.getSumme());
		act(v, "addRowN.positionen");
		act(v, "removeRowN.positionen");
		assertEquals(2, a.getPositionen().size());
		act(v, "detailN.positionen");
		DetailView d = (DetailView) shown;
		// The detail view's private action manager is read by reflection; after first, next,
		// previous and last, the selection rests on the last of the two rows, index 1.
		ActionManager detailActions = (ActionManager) field(d, "actionManager");
		for(String id : new String[] { "first", "next", "previous", "last", "close" })
		{
			assertTrue(id, detailActions.isEnabled(id));
			run(() -> detailActions.actionPerformed(id, null));
		}
		assertEquals(1, v.getWorkModel().getSelection("positionen").getSelectionIndex());
		act(v, "save");
		// addbearb stores the lower-cased user name of the saving user.
		assertEquals(System.getProperty("user.name").toLowerCase(), string("select addbearb from auftrag where aufnr = 4000"));
		assertEquals(2, count("select count(*) from position where aufnr = 4000"));
		assertEquals(4000, ((AuftragHit) m.getHitList().get(0)).getAufnr().intValue());
		select(m, 0);
		act(v, "edit");
		// the order's detail view with its own positions table, opened and closed before a line changes;
		// its table loses the focus only after the close
		act(v, "detail.@");
		ActionManager auftragDetail = (ActionManager) field(shown, "actionManager");
		JTable detailTable = all(shown.getContentPane(), JTable.class).get(0);
		run(() -> {
			auftragDetail.actionPerformed("close", null);
			for(FocusListener l : detailTable.getFocusListeners())
				l.focusLost(new FocusEvent(detailTable, FocusEvent.FOCUS_LOST));
		});
		// Changing a line's quantity after the detail closes must still enable save.
		run(() -> pos((Auftrag) m.getWorkBean(), 1).setAnzahl((short) 5));
		assertTrue(m.getActionManager().isEnabled("save"));
		run(() -> v.getWorkModel().getSelection("positionen").setSelectionIndex(0));
		act(v, "removeRowN.positionen");
		act(v, "save");
		// One query checks that modbearb is set, that summe equals the sum of the remaining lines
		// and that one line is left.
		assertEquals(1, count("select count(*) from auftrag where aufnr = 4000 and modbearb is not null"
			+ " and summe = (select sum(gesamtpreis) from position where aufnr = 4000) and (select count(*) from position where aufnr = 4000) = 1"));
		select(m, 0);
		act(v, "edit");
		act(v, "delete");
		// The sum of both counts is 0 only if the order and all its lines are gone.
		assertEquals(0, count("select count(*) from auftrag where aufnr = 4000") + count("select count(*) from position where aufnr = 4000"));
		assertEquals(0, m.getHitList().size());
	}

	/** kunr and artnr must exist and fill name, text and price; null or 0 pieces warn; the same artnr twice in an order is refused. */
	@Test
	public void auftragRules() throws Exception
	{
		sql("insert into artikel (artnr, gruppe, bezeichnung, preis) values (501, 'A', 'Kabel', 2.50)");
		FormView v = open("auftrag");
		FormModel m = act(v, "new");
		Auftrag a = (Auftrag) m.getWorkBean();
		// Customer 599 does not exist yet, so no name is filled and the result has an error.
		run(() -> { a.setAufnr(5000); a.setDatum(java.sql.Date.valueOf("2026-12-17")); a.setKunr(599); });
		assertNull(a.getKuname());
		assertTrue(m.getLogicManager().getResult().hasErrors());
		sql("insert into kunde (kunr, code, name) values (599, 'K', 'Kunde 599')");
		// Setting null first makes the second set a real change, so the lookup runs again now that
		// customer 599 exists.
		run(() -> { a.setKunr(null); a.setKunr(599); });
		assertEquals("Kunde 599", a.getKuname());
		act(v, "addRowN.positionen");
		Position p = pos(a, 0);
		// 599 is no article, so no text is filled and the result has errors.
		run(() -> p.setArtnr(599));
		assertNull(p.getArtbez());
		assertTrue(m.getLogicManager().getResult().hasErrors());
		run(() -> p.setArtnr(501));
		// The price is copied from the article, and the missing quantity gives a warning.
		assertEquals(new BigDecimal("2.50"), p.getEinzelpreis());
		assertTrue(m.getLogicManager().getResult().hasWarnings());
		act(v, "addRowN.positionen");
		// 4 × 2.50 + 1 × 2.50 = 12.50; editing shows no error, but the save below is refused and a
		// ReportPane goes to the handler.
		run(() -> { pos(a, 1).setArtnr(501); p.setAnzahl((short) 4); pos(a, 1).setAnzahl((short) 1); });
		assertEquals(new BigDecimal("12.50"), a.getSumme());
		assertFalse(m.getLogicManager().getResult().hasErrors());
		act(v, "save");
		assertEquals(0, count("select count(*) from auftrag where aufnr = 5000"));
		assertTrue(said.get(said.size() - 1) instanceof ReportPane);
	}

	/** Saving over a concurrent change asks first: no keeps the other user's row, yes overwrites it. */
	@Test
	public void optimisticLocking() throws Exception
	{
		sql("insert into kunde (kunr, code, name) values (600, 'A', 'Alt')");
		FormView v = open("kunde");
		search(v, s -> s.setKunr(600));
		FormModel m = v.getFormModel();
		select(m, 0);
		act(v, "edit");
		run(() -> ((Kunde) m.getWorkBean()).setName("Neu"));
		// The row is changed through the test's connection after the form loaded it, so the form's
		// save meets a concurrent change.
		sql("update kunde set name = 'Fremd' where kunr = 600");
		answer = 1;
		act(v, "save");
		assertEquals("Fremd", string("select name from kunde where kunr = 600"));
		answer = 0;
		act(v, "save");
		assertEquals("Neu", string("select name from kunde where kunr = 600"));
	}

	/** Every help ID of every form panel has an anchor in the help page. */
	@Test
	public void helpAnchors() throws Exception
	{
		// For each form, every component with a help ID must find id="<help ID>" in the UTF-8 help
		// page.
		String page = new String(Files.readAllBytes(Paths.get("config/help/index.html")), "UTF-8");
		for(String form : new String[] { "kunde", "artikel", "auftrag" })
			for(JComponent c : all(open(form).getContentPane(), JComponent.class))
				if(ComponentUtilities.getHelpID(c) != null)
					assertTrue(ComponentUtilities.getHelpID(c).toString(), page.contains("id=\"" + ComponentUtilities.getHelpID(c) + "\""));
	}

	private static FormView open(String form) throws Exception
	{
		// The view is created on the event thread, and onEdt hands it back to the test thread.
		FormView v = onEdt(() -> (FormView) factory.createFormView(form));
		// From here on the form's dialogs and messages go to HANDLER instead of the screen.
		run(() -> v.setInteractionHandler(HANDLER));
		return v;
	}

	/**
	 * Fires the action by id with the content pane as event source, then waits until the state
	 * model is no longer busy, because actions may run in the background; returns the model so
	 * callers can read the result.
	 */
	private static FormModel act(FormView v, String id) throws Exception
	{
		FormModel m = v.getFormModel();
		run(() -> m.getActionManager().actionPerformed(id, new ActionEvent(v.getContentPane(), ActionEvent.ACTION_PERFORMED, id)));
		await(() -> !m.getStateModel().isBusy());
		return m;
	}

	/**
	 * Resets the search bean, lets criteria fill it and starts the search, so criteria from
	 * earlier searches never carry over.
	 */
	private static void search(FormView v, Consumer<KundeSearch> criteria) throws Exception
	{
		act(v, "resetSearch");
		run(() -> criteria.accept((KundeSearch) v.getFormModel().getSearchBean()));
		act(v, "startSearch");
	}

	/** Opens a selo through the form action, searches the key and accepts the hit. */
	private static void selo(FormView v, String action, int key) throws Exception
	{
		// The action shows the selo through HANDLER, so shown is the SeloView.
		act(v, action);
		SeloModel s = ((SeloView) shown).getSeloModel();
		run(() -> {
			if(s.getSearchBean() instanceof KundeSearch)
				((KundeSearch) s.getSearchBean()).setKunr(key);
			else
				((ArtikelSearch) s.getSearchBean()).setArtnr(key);
		});
		run(() -> s.getActionManager().actionPerformed("startSearch", null));
		// Waits until the search has finished with exactly one hit before selecting it.
		await(() -> s.getHitList().size() == 1 && !s.getStateModel().isBusy());
		run(() -> { s.setHitSelectionIndex(0); s.getActionManager().actionPerformed("accept", null); });
	}

	private static void select(FormModel m, int i) throws Exception
	{
		run(() -> m.setHitSelectionIndex(i));
	}

	private static Position pos(Auftrag a, int i)
	{
		return (Position) a.getPositionen().get(i);
	}

	private static KundeHit hit(FormModel m, int i)
	{
		return (KundeHit) m.getHitList().get(i);
	}

	private static void sql(String sql) throws Exception
	{
		db.createStatement().execute(sql);
	}

	private static String string(String sql) throws Exception
	{
		ResultSet rs = db.createStatement().executeQuery(sql);
		// First column of the first row, or null when the query returns no row.
		return rs.next() ? rs.getString(1) : null;
	}

	private static int count(String sql) throws Exception
	{
		return Integer.parseInt(string(sql));
	}

	private static Object field(Object o, String name) throws Exception
	{
		// Searches declared fields from the runtime class upward, so private fields declared in
		// superclasses are found too.
		for(Class<?> c = o.getClass(); ; c = c.getSuperclass())
			for(Field f : c.getDeclaredFields())
				if(f.getName().equals(name))
				{
					f.setAccessible(true);
					return f.get(o);
				}
	}

	/**
	 * Collects matching components depth-first, each parent before its children; root itself is
	 * not checked.
	 */
	private static <T> List<T> all(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for(Component c : root.getComponents())
		{
			if(type.isInstance(c))
				found.add(type.cast(c));
			if(c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/**
	 * Polls all open windows until one of the given type is showing with the given title and is
	 * not the excluded window; if several match, the last one in the list wins.
	 */
	private static <T extends Window> T window(Class<T> type, String title, Window not) throws Exception
	{
		Object[] w = new Object[1];
		await(() -> {
			for(Window x : Window.getWindows())
				if(type.isInstance(x) && x.isShowing() && x != not
					&& title.equals(x instanceof JFrame ? ((JFrame) x).getTitle() : ((JDialog) x).getTitle()))
					w[0] = x;
			return w[0] != null;
		});
		return type.cast(w[0]);
	}

	private static void await(Callable<Boolean> condition) throws Exception
	{
		// Checks the condition on the event thread up to 500 times, 20 ms apart, so about 10
		// seconds; the final assertTrue fails the test if it is still false.
		for(int i = 0; i < 500 && !onEdt(condition); i++)
			Thread.sleep(20);
		assertTrue(onEdt(condition));
	}

	private static <T> T onEdt(Callable<T> c) throws Exception
	{
		// A FutureTask carries the callable's result, or its exception through get, back from the
		// event thread to the test thread.
		FutureTask<T> f = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	private static void run(Runnable r) throws Exception
	{
		// Blocks the test thread until r has finished on the event thread.
		SwingUtilities.invokeAndWait(r);
	}
}
