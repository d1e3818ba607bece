package de.dortaren.sf.framework.goodies;

import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import de.dortaren.sf.framework.swing.EmptyIcon;
import de.dortaren.sf.framework.swing.SwingHelpers;
import de.dortaren.sf.framework.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel that presents a header, footer and list.
 */
public class ReportPane extends JPanel implements Report {

    /**
     * RGB 255, 255, 210, the light yellow default.
     */
    public static final Color DEFAULT_REPORT_BACKGROUND = new Color(0xff, 0xff, 0xd2);
    /**
     * Read once in initComponents, so a change affects only panes created afterwards.
     */
    private static Color reportBackground = DEFAULT_REPORT_BACKGROUND;

    private static final Object PROTOTYPE_MESSAGE;

    /**
     * Sets the background color of the list that presents the messages.
     * The default is a light yellow.
     *
     * @param background the background color to use for the message list
     */
    public static void setReportBackground(Color background) {
        reportBackground = background;
    }


    /**
     * Returns the background color used for the message list.
     * The default is a light yellow.
     *
     * @return the background color used for the message list
     */
    public static Color getReportBackground() {
        return reportBackground;
    }

    static {
        // A fixed 50-character message with a 16×16 empty icon sizes the list cells and scroll
        // pane without measuring the real messages.
        char[] chars = new char[50];
        Arrays.fill(chars, 'a');
        PROTOTYPE_MESSAGE = new DefaultReportMessage(new EmptyIcon(16, 16), new String(chars));
    }

    private Object[] messages;
    private String header;
    private String footer;


    /**
     * Creates a report for a list of messages and optionally a header and/or footer.
     *
     * @param messages the messages to show
     * @param header   the header text to show, may be {@code null}
     * @param footer   the footer text to show, may be {@code null}
     * @throws NullPointerException if {@code messages == null}
     */
    public ReportPane(List messages, String header, String footer) {
        // A null list is passed on as null so that the array constructor throws the documented
        // NullPointerException.
        this(messages != null ? messages.toArray() : null, header, footer);
    }

    /**
     * Creates a report for a list of messages and optionally a header and/or footer.
     *
     * @param messages the messages to show
     * @param header   the header text to show, may be {@code null}
     * @param footer   the footer text to show, may be {@code null}
     * @throws NullPointerException if {@code messages == null}
     */
    public ReportPane(Object[] messages, String header, String footer) {
        // No layout yet; initComponents installs the BorderLayout.
        super(null);

        if (messages == null)
            throw new NullPointerException("messages must not be null");

        // The array is kept as given and handed straight to the JList.
        this.messages = messages;
        this.header = header;
        this.footer = footer;

        initComponents();
    }


    /**
     * Returns the messages to show.
     *
     * @return the messages to show, an object array
     */
    public Object[] getMessages() {
        return messages;
    }


    /**
     * Returns the text to show in the header,
     * or {@code null} if there's no header.
     */
    public String getHeader() {
        return header;
    }


    /**
     * Returns the text to show in the footer,
     * or {@code null} if there's no footer.
     */
    public String getFooter() {
        return footer;
    }


    // Building ***********************************************************

    private void initComponents() {
        setLayout(new BorderLayout(5, 5));

        // Header and footer labels are only added when their text is non-null; the list always
        // fills the center.
        if (header != null) {
            add(new JLabel(header), BorderLayout.NORTH);
        }
        if (footer != null) {
            add(new JLabel(footer), BorderLayout.SOUTH);
        }

        JList list = new JList(messages);
        list.setCellRenderer(new ReportListCellRenderer());
        list.setBackground(reportBackground);

        add(SwingHelpers.createScrollPane(list, PROTOTYPE_MESSAGE, 10), BorderLayout.CENTER);
    }


    // List Cell Renderer *************************************************

    private static class ReportListCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            // Passing false for selection and focus keeps rows from ever rendering highlighted.
            super.getListCellRendererComponent(list, value, index, false, false);
            // Other values keep the default rendering from the superclass call.
            if (value instanceof ReportMessage) {
                ReportMessage message = (ReportMessage) value;
                setIcon(message.getIcon());
                setText(StringUtilities.toHtml(message.getText()));
                // Keeps the text top-aligned with the icon when it spans several lines.
                setVerticalTextPosition(SwingConstants.TOP);
            } else if (value instanceof ValidationMessage) {
                ValidationMessage message = (ValidationMessage) value;
                setIcon(ValidationResultViewFactory.getIcon(message.severity()));
                setText(StringUtilities.toHtml(message.formattedText()));
                setVerticalTextPosition(SwingConstants.TOP);
            }

            return this;
        }

    }

}
