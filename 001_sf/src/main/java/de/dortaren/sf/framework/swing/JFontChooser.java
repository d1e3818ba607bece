/*
 * A Swing component that lets the user pick a font family, one of four styles and a point size,
 * shows sample text in that font, and publishes the choice as the bound property selectedFont. Two
 * listeners keep widgets and property in step: widget edits run through updateFont into
 * setSelectedFont, while property changes run through updateWidgets back into the combo boxes and
 * spinner. Each side detaches the other's listener while it writes, so an update does not echo
 * back. The static showDialog wraps the component in a dialog with OK and Cancel and returns the
 * font, which stays null unless OK was pressed. Serialization is refused in both directions.
 */
package de.dortaren.sf.framework.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.InputMapUIResource;
import javax.swing.text.Keymap;

/**
 * JFontChooser is a component for configuring a font's size, style and family.
 *
 */
public class JFontChooser extends JComponent {

   // --- properties ---

   public static final String PROPERTYNAME_SELECTED_FONT = "selectedFont";

   // --- constants ---

   public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);

   // --- fields ---

   private ResourceBundle resourceBundle;

   private JComboBox familyComboBox;
   private JComboBox styleComboBox;
   private JSpinner sizeSpinner;
   private JTextArea previewArea;

   /**
    * After construction this is never null, because setSelectedFont replaces null with
    * DEFAULT_FONT.
    */
   private Font selectedFont;

   /**
    * Both handlers are kept as fields so that the very same instances can be removed and re-added
    * in updateFont and updateWidgets.
    */
   private WidgetChangeHandler widgetChangeHandler;
   private FontChangeHandler fontChangeHandler;

   /**
    * Creates a JFontChooser initializing the <code>selectedFont</code>
    * property to <code>JFontChooser.DEFAULT_FONT</code>.
    *
    * @see #DEFAULT_FONT
    */
   public JFontChooser() {
      this(null);
   }

   /**
    * Creates a JFontChooser initializing the <code>selectedFont</code>
    * property to the given <code>initialFont</code>.
    *
    * @param initialFont   the initial font
    */
   public JFontChooser(Font initialFont) {
      // The order matters: labels read the bundle, listeners need the widgets, and setSelectedFont
      // must come after the listeners so its property change reaches FontChangeHandler and loads
      // the initial font into the widgets.
      initResources();
      initComponents();
      initEventHandling();

      // Passing null here yields DEFAULT_FONT, so the widgets start at Dialog, plain, 12.
      setSelectedFont(initialFont);
      setOpaque(true);
   }

   // --- overrides: JComponent ---

   /**
    * Paints this JFontChooser component with the background color
    * determined by the <code>getBackground</code> method, if it's opaque.
    *
    * @param g   the graphics context
    *
    * @see #isOpaque
    * @see #setOpaque(boolean)
    * @see #getBackground
    * @see #setBackground(Color)
    */
   protected void paintComponent(Graphics g) {
      // When no background was set explicitly, the look-and-feel "control" color is used.
      if (isOpaque()) {
         g.setColor(isBackgroundSet()
                    ? getBackground()
                    : UIManager.getColor("control"));
         g.fillRect(0, 0, getWidth(), getHeight());
      }
   }

   // --- initialization ---

   private void initResources() {
      resourceBundle = SwingResources.getBundle(getLocale());
   }

   private void initComponents() {
      GridBagLayout2 gbl = new GridBagLayout2();
      setLayout(gbl);
      setBorder(new EmptyBorder(10, 10, 5, 10));

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0f;

      // Columns 0, 2 and 4 hold the widgets, and columns 1 and 3 are 10-pixel gaps; rows 1 and 3
      // are 5- and 10-pixel gaps, and row 4 gives the preview at least 100 pixels.
      gbl.columnWidths = new int[] { 150, 10, 100, 10, 100 };
      gbl.rowHeights = new int[] { 0, 5, 0, 10, 100 };

      // row #0: headline
      {
         gbc.gridy = 0;

         // family headline
         JLabel lb = new JLabel();
         SwingResources.setTextAndMnemonic(
               lb, resourceBundle.getString("fontChooser.familyLabel"));
         gbc.gridx = 0;
         add(lb, gbc);

         // style headline
         lb = new JLabel();
         SwingResources.setTextAndMnemonic(
               lb, resourceBundle.getString("fontChooser.styleLabel"));
         gbc.gridx = 2;
         add(lb, gbc);

         // size headline
         lb = new JLabel();
         SwingResources.setTextAndMnemonic(
               lb, resourceBundle.getString("fontChooser.sizeLabel"));
         gbc.gridx = 4;
         add(lb, gbc);
      }

      // row #2: widgets
      {
         gbc.gridy = 2;

         // The combo box items are exactly these names, so setAdjustedFont can only select a
         // family whose name matches one of them exactly.
         String[] families = getAvailableFontFamilyNames(getLocale());
         // The list order must match the Font constants: index 0 PLAIN, 1 BOLD, 2 ITALIC, 3
         // BOLD|ITALIC. The selected index is used directly as the style value in getAdjustedFont
         // and setAdjustedFont.
         String[] styles = {
            resourceBundle.getString("fontChooser.plainStyle"),
            resourceBundle.getString("fontChooser.boldStyle"),
            resourceBundle.getString("fontChooser.italicStyle"),
            resourceBundle.getString("fontChooser.bolditalicStyle")
         };

         // family combobox
         familyComboBox = new JComboBox(families);
         gbc.gridx = 0;
         add(familyComboBox, gbc);
         ((JLabel) getComponent(0)).setLabelFor(familyComboBox);

         // style combobox
         styleComboBox = new JComboBox(styles);
         gbc.gridx = 2;
         add(styleComboBox, gbc);
         ((JLabel) getComponent(1)).setLabelFor(styleComboBox);

         // size spinner
         sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 1, 4096, 2));
         // pass focus on from the spinner itself to its editor
         sizeSpinner.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
               // Focus that lands on the spinner itself is passed on, so keyboard input reaches
               // its text editor.
               sizeSpinner.transferFocus();
            }
         });
         // fill stays BOTH for the preview row as well, since gbc is reused.
         gbc.fill = GridBagConstraints.BOTH;
         gbc.gridx = 4;
         add(sizeSpinner, gbc);
         ((JLabel) getComponent(2)).setLabelFor(sizeSpinner);
      }

      // row #4: preview (spanning all columns)
      {
         gbc.gridy = 4;

         previewArea =
            new JTextArea(resourceBundle.getString("fontChooser.sampleText")) {
               // Reporting only the insets keeps the sample text from inflating the preferred
               // size; the row height and weighty decide the preview size instead.
               public Dimension getPreferredScrollableViewportSize() {
                  Insets i = getInsets();
                  return new Dimension(i.left + i.right, i.top + i.bottom);
               }
               // External background changes are ignored; updateUI sets the background through
               // super because this override discards calls.
               public void setBackground(Color bg) {
               }
               public void setKeymap(Keymap km) {
               }
               public void updateUI() {
                  super.updateUI();
                  // updateUI runs on every look-and-feel change, so the background and the
                  // copy-only key bindings are reapplied each time.
                  super.setBackground(UIManager.getColor("TextArea.background"));
                  InputMap im = new InputMapUIResource();
                  im.put(KeyStroke.getKeyStroke("COPY"), "copy-to-clipboard");
                  im.put(KeyStroke.getKeyStroke("ctrl C"), "copy-to-clipboard");
                  im.put(KeyStroke.getKeyStroke("ctrl INSERT"), "copy-to-clipboard");
                  // Replacing the focused input map leaves copying as the only key action on this
                  // read-only area.
                  SwingUtilities.replaceUIInputMap(this, WHEN_FOCUSED, im);
               }
            };
         previewArea.setMargin(new Insets(2, 2, 2, 2));
         previewArea.setEditable(false);
         // Setting null makes the area inherit traversal keys from its parent, so Tab moves focus
         // out instead of being consumed by the text area.
         previewArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
         previewArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

         JScrollPane scrollPane =
            new JScrollPane(previewArea,
                            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
         // Non-focusable scroll bars keep Tab from stopping on them.
         scrollPane.getHorizontalScrollBar().setFocusable(false);
         scrollPane.getVerticalScrollBar().setFocusable(false);

         gbc.gridx = 0;
         // The preview spans all five columns, and weighty 1 gives it any extra vertical space.
         gbc.gridwidth = 5;
         gbc.weighty = 1.0f;
         add(scrollPane, gbc);
      }
   }

   private void initEventHandling() {
      widgetChangeHandler = new WidgetChangeHandler();
      familyComboBox.addActionListener(widgetChangeHandler);
      styleComboBox.addActionListener(widgetChangeHandler);
      sizeSpinner.addChangeListener(widgetChangeHandler);

      fontChangeHandler = new FontChangeHandler();
      addPropertyChangeListener(PROPERTYNAME_SELECTED_FONT, fontChangeHandler);
   }

   private final class WidgetChangeHandler
      implements ActionListener, ChangeListener {

      public void actionPerformed(ActionEvent e) {
         updateFont();
      }

      public void stateChanged(ChangeEvent e) {
         updateFont();
      }
   }

   private final class FontChangeHandler implements PropertyChangeListener {

      public void propertyChange(PropertyChangeEvent e) {
         updateWidgets();
      }
   }

   private void updateFont() {
      // Without removing the listener, the property change fired below would call updateWidgets
      // and write back into the widgets that are firing this event; the preview is updated here
      // because that listener is detached.
      removePropertyChangeListener(PROPERTYNAME_SELECTED_FONT, fontChangeHandler);
      Font adjustedFont = getAdjustedFont();
      previewArea.setFont(adjustedFont);
      setSelectedFont(adjustedFont);
      addPropertyChangeListener(PROPERTYNAME_SELECTED_FONT, fontChangeHandler);
   }

   private void updateWidgets() {
      // This mirrors updateFont: setting the widgets here must not fire updateFont and create a
      // new Font in turn.
      familyComboBox.removeActionListener(widgetChangeHandler);
      styleComboBox.removeActionListener(widgetChangeHandler);
      sizeSpinner.removeChangeListener(widgetChangeHandler);

      Font selectedFont = getSelectedFont();
      previewArea.setFont(selectedFont);
      setAdjustedFont(selectedFont);

      familyComboBox.addActionListener(widgetChangeHandler);
      styleComboBox.addActionListener(widgetChangeHandler);
      sizeSpinner.addChangeListener(widgetChangeHandler);
   }

   private void setAdjustedFont(Font adjustedFont) {
      // If the family is not among the combo items, a non-editable JComboBox keeps its current
      // selection, so the widgets may then differ from selectedFont.
      familyComboBox.setSelectedItem(getFamily(adjustedFont));
      styleComboBox.setSelectedIndex(adjustedFont.getStyle());
      sizeSpinner.setValue(new Integer(adjustedFont.getSize()));
   }

   private Font getAdjustedFont() {
      final String family = (String) familyComboBox.getSelectedItem();
      final int style = styleComboBox.getSelectedIndex();
      final Integer size = (Integer) sizeSpinner.getValue();
      // For example, family "Serif", index 1 and size 14 give new Font("Serif", Font.BOLD, 14).
      return new Font(family, style, size.intValue());
   }

   /**
    * Sets the <code>selectedFont</code> property, which is an arbitrary
    * bound property.  If the given <code>selectedFont</code> is null, the
    * <code>JFontChooser.DEFAULT_FONT</code> will be used instead.
    *
    * @param selectedFont the new value to set
    *
    * @see #getSelectedFont
    * @see #DEFAULT_FONT
    */
   public void setSelectedFont(Font selectedFont) {
      // firePropertyChange sends nothing when the old and new fonts are equal and non-null, so
      // setting an equal font does not touch the widgets.
      if (selectedFont == null) {
         selectedFont = DEFAULT_FONT;
      }
      Font oldSelectedFont = getSelectedFont();
      this.selectedFont = selectedFont;
      firePropertyChange(
            PROPERTYNAME_SELECTED_FONT,
            oldSelectedFont, selectedFont);
   }

   /**
    * Returns the current value of the <code>selectedFont</code> property.
    *
    * @return the current value of the <code>selectedFont</code> property
    */
   public Font getSelectedFont() {
      return selectedFont;
   }

   // --- helpers ---

   private static String[] getAvailableFontFamilyNames(Locale locale) {
      final GraphicsEnvironment ge =
         GraphicsEnvironment.getLocalGraphicsEnvironment();
      // The name list is built once per chooser, from the local graphics environment and the
      // component's locale.
      String[] families = ge.getAvailableFontFamilyNames(locale);

      // The binary search assumes the names are in ascending order. If "Default" is found, it is
      // cut out; for example, with {"A","Default","Z"} and index 1, the result is {"A","Z"}.
      final int index = Arrays.binarySearch(families, "Default");
      if (index >= 0) {
         String[] tmp = new String[families.length - 1];
         System.arraycopy(families, 0,         tmp, 0,     index);
         System.arraycopy(families, index + 1, tmp, index, tmp.length - index);
         families = tmp;
      }
      return families;
   }

   private static String getFamily(final Font font) {
      String family = font.getFamily();
      // Lower-case logical family names are mapped to the capitalised spelling, because combo
      // selection compares names with case-sensitive equals.
      if ("dialog".equals(family)) {
         family = "Dialog";
      } else if ("dialoginput".equals(family)) {
         family = "DialogInput";
      } else if ("monospaced".equals(family)) {
         family = "Monospaced";
      } else if ("sansserif".equals(family)) {
         family = "SansSerif";
      } else if ("serif".equals(family)) {
         family = "Serif";
      }
      return family;
   }

   // --- dialog ---

   /**
    * Shows JFontChooser in a new dialog.
    *
    * @param comp   dialog parent
    * @param title  dialog title
    * @param initialFont  initially selected font
    * @return  the font selected by the user
    */
   public static Font showDialog(
         Component comp,
         String title,
         Font initialFont) {
      final JDialog dialog = SwingHelpers.createDialog(comp, title, true);
      // The cast assumes the dialog's content pane is a JPanel.
      final JPanel contentPane = (JPanel) dialog.getContentPane();

      // the chooser pane
      final JFontChooser chooserPane = new JFontChooser(initialFont);
      contentPane.add(chooserPane, BorderLayout.CENTER);

      // create lower button panel
      JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
      contentPane.add(buttonPane, BorderLayout.SOUTH);

      // OK button
      final Font[] selectedFont = new Font[1];

      // The button texts come from the look-and-feel's color chooser strings.
      JButton okButton = new JButton(UIManager.getString("ColorChooser.okText"));
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            selectedFont[0] = chooserPane.getSelectedFont();
            dialog.setVisible(false);
         }
      });
      buttonPane.add(okButton);
      // As the default button, OK is triggered by Enter.
      dialog.getRootPane().setDefaultButton(okButton);

      // Cancel button
      Action cancelAction = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            dialog.setVisible(false);
         }
      };
      JButton cancelButton = new JButton(UIManager.getString("ColorChooser.cancelText"));
      cancelButton.addActionListener(cancelAction);
      buttonPane.add(cancelButton);
      // Escape triggers the cancel action anywhere in the focused window.
      cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            "cancel");
      cancelButton.getActionMap().put("cancel", cancelAction);

      // resize and make visible
      if (JDialog.isDefaultLookAndFeelDecorated() &&
            UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
         // Decorations are only requested when both the dialog default and the look-and-feel
         // support them.
         dialog.getRootPane().setWindowDecorationStyle(JRootPane.COLOR_CHOOSER_DIALOG);
      }
      // Without a parent, the root pane's own orientation is applied.
      dialog.applyComponentOrientation(
            (comp == null ? dialog.getRootPane() : comp).getComponentOrientation());
      dialog.pack();
      dialog.setLocationRelativeTo(comp);
      // The result is read only after setVisible returns, so it relies on the dialog being modal,
      // which blocks until OK or Cancel hides it.
      dialog.setVisible(true);
      // Disposing frees the dialog's native resources; the result was already captured in
      // selectedFont.
      dialog.dispose();
      return selectedFont[0];
   }

   // --- serialization ---

   private void writeObject(ObjectOutputStream out) throws NotSerializableException {
      // Both stream hooks throw, so instances can neither be written nor read.
      throw new NotSerializableException("serialization not supported");
   }

   private void readObject(ObjectInputStream in) throws NotSerializableException {
      throw new NotSerializableException("serialization not supported");
   }
}
