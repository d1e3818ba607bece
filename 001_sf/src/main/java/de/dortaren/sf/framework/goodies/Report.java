package de.dortaren.sf.framework.goodies;

/**
 * A report presents a list of messages, an optional header and footer.
 */
public interface Report {

    /**
     * Returns the messages to show.
     *
     * @return the messages to show
     */
    Object[] getMessages();

    /**
     * Returns the text to show in the header,
     * or {@code null} if there's no header.
     */
    String getHeader();

    /**
     * Returns the text to show in the footer,
     * or {@code null} if there's no footer.
     */
    String getFooter();

}
