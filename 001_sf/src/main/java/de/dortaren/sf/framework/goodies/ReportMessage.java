package de.dortaren.sf.framework.goodies;

import javax.swing.Icon;

/**
 * The interface for messages presented in a {@code Report}.
 * Used to handle custom messages, while our special-cased
 * {@code ValidationMessages} are rendered in a meaningful way,
 * too.
 */
public interface ReportMessage {

    /**
     * Returns the message's icon or {@code null} if the message
     * has no icon.
     *
     * @return the message's icon
     */
    Icon getIcon();

    /**
     * Returns the message's text.
     *
     * @return the message's text
     */
    String getText();
}
