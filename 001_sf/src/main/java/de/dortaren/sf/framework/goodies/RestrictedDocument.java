/*
 * Upper- or lower-cases each inserted string by the sign of textCase, lets PlainDocument insert
 * it, then trims the document back to maxLength when a positive limit is exceeded.
 */
package de.dortaren.sf.framework.goodies;

import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that limits the text length (0 means unlimited) and converts
 * inserted text to upper case (positive text case) or lower case (negative text case).
 *
 */
public class RestrictedDocument extends PlainDocument {
    private static final long serialVersionUID = 3568850995363716878L;

    private final int maxLength;
    private final byte textCase;

    public RestrictedDocument(int maxLength, byte textCase) {
        // Negative limits become 0, which turns off the length check in insertString.
        this.maxLength = Math.max(0, maxLength);
        this.textCase = TextCase.ensureValid(textCase);
    }

    public RestrictedDocument(AbstractDocument.Content c, int maxLength, byte textCase) {
        super(c);
        this.maxLength = Math.max(0, maxLength);
        this.textCase = TextCase.ensureValid(textCase);
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str != null && str.length() > 0) {
            if (textCase > 0) {
                str = str.toUpperCase();
            } else if (textCase < 0) {
                str = str.toLowerCase();
            }
        }

        super.insertString(offs, str, a);

        // Trimming cuts the document's tail, not just the new text: with limit 5, inserting "xy"
        // at offset 1 into "abcd" leaves "axybc".
        if (maxLength > 0 && getLength() > maxLength) {
            remove(maxLength, getLength() - maxLength);

            // An offset at or past the limit means every inserted character was cut, so only then
            // is error feedback given.
            if (offs >= maxLength) {
                UIManager.getLookAndFeel().provideErrorFeedback(null);
            }
        }
    }
}
