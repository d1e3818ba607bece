package de.dortaren.sf.framework.goodies;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * A formatted document that allows only the specified symbols and,
 * if configured, digits and letters.
 * It's a PlainDocument that maps inserts of illegal characters
 * to the look-and-feel error feedback mechanism.<p>
 * Characters are only filtered if this document belongs to the
 * currently focused component (or the editor component of a focused
 * JTable); inserts from other components pass unchanged.
 */
public class FormattedDocument extends PlainDocument {
  private static final long serialVersionUID = -5693734784953283606L;

  private final boolean digits;
  private final boolean letters;
  private final String symbols;
    

  public FormattedDocument(boolean digits, boolean letters, String symbols) {
    this.digits = digits;
    this.letters = letters;
    this.symbols = symbols;
  }

  public FormattedDocument(AbstractDocument.Content content, boolean digits, boolean letters, String symbols) {
    super(content);
    this.digits = digits;
    this.letters = letters;
    this.symbols = symbols;
  }


  // Overriding Superclass Behavior *****************************************
    
  /**
   * Overridden to allow only the legal inserts to this document.
   * Is called when text is going to be inserted to the text component.
   * Illegal characters are dropped and trigger the look-and-feel error
   * feedback. Filtering happens only if this document is attached to
   * the focused component.
   */
  @Override
  public void replace(int offs, int len, String str, AttributeSet a)
    throws BadLocationException
  {
    // Filtering applies only while this document belongs to the focus owner. Text set in code
    // while another component has focus, and null or empty text, pass unchanged.
    if (getFocusedDocument() == this && str != null && str.length() > 0) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < str.length(); i++) {
        char ch = str.charAt(i);
        boolean legal;
        // symbols is checked first. A digit or letter listed there is accepted even when digits or
        // letters is false.
        if (symbols != null && symbols.indexOf(ch) != -1)
          legal = true;
        else if (Character.isDigit(ch))
          legal = digits;
        else if (Character.isLetter(ch))
          legal = letters;
        else 
          legal = false;
        if (legal) {
          buf.append(ch);
        } else {
          // Feedback is given once per dropped character. Pasting "a1b" into a digits-only
          // document keeps "1" and signals twice.
          UIManager.getLookAndFeel().provideErrorFeedback(null);
        }
      }
      str = buf.toString();
    }
    // Even when every character was dropped, the replace still runs with "" so that the selected
    // range of length len is removed.
    super.replace(offs, len, str, a);
  }


  // Helper Methods **********************************************************
  
  /**
   * Returns the focused document.
   *
   * @return the document of the focused component
   *  or <code>null</code> if none found
   */
  private static Document getFocusedDocument() {
    Component fo = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    // When the table is not editing, getEditorComponent() is null, so no document is found and
    // nothing is filtered.
    if (fo instanceof JTable)
      fo = ((JTable) fo).getEditorComponent();
    if (fo instanceof JTextComponent)
      return ((JTextComponent) fo).getDocument();
    else
      return null;
  }


  /**
   * Creates, configures and returns a formatted document that accepts
   * all symbols used by the specified number formatter.
   *
   * @param format  the number formatter for which to create the document
   * @return a formatted document that accepts all symbols needed
   *    to support the entry of numbers for the given format
   */
  public static FormattedDocument createDocument(SimpleNumberFormat format) {
    StringBuffer legalSymbols = new StringBuffer();
    legalSymbols.append(format.getDecimalSeparator());
    legalSymbols.append(format.getGroupingSeparator());

    // Formatting 1 and -1 collects the non-digit characters of prefixes and suffixes, such as the
    // minus sign or a currency or percent sign. Letters in them become symbols even though letters
    // are not allowed otherwise.
    Object[] values = new Object[] {
      BigDecimal.valueOf(1),
      BigDecimal.valueOf(-1)
    };

    for (int i = 0; i < values.length; i++) {
      String s = format.format(values[i]);
      for (int k = 0; k < s.length(); k++) {
        char ch = s.charAt(k);
        if (!Character.isDigit(ch)
            && indexOf(legalSymbols, ch) == -1)
          legalSymbols.append(ch);
      }
    }
    return new FormattedDocument(true, false, legalSymbols.toString());
  }


  /**
   * Creates, configures and returns a formatted document that accepts
   * all symbols used by the specified number formatter.
   *
   * @param format  the number formatter for which to create the document
   * @return a formatted document that accepts digits and all symbols needed
   *     to represent numbers at the given format
   */
  public static FormattedDocument createDocument(DecimalFormat format) {
    DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
    
    StringBuffer legalSymbols = new StringBuffer();
    legalSymbols.append(symbols.getDecimalSeparator());
    legalSymbols.append(symbols.getGroupingSeparator());

    Object[] values = new Object[] {
      new Long(1),
      new Long(-1)
    };

    for (int i = 0; i < values.length; i++) {
      String s = format.format(values[i]);
      for (int k = 0; k < s.length(); k++) {
        char ch = s.charAt(k);
        if (!Character.isDigit(ch)
            && indexOf(legalSymbols, ch) == -1)
          legalSymbols.append(ch);
      }
    }
    return new FormattedDocument(true, false, legalSymbols.toString());
  }


  /**
   * Creates, configures and returns a formatted document that accepts
   * all symbols used by the specified date formatter.
   *
   * @param format  the date formatter for which to create the document
   * @param extraSymbols  additional valid symbols
   * @return a formatted document that accepts digits and all symbols needed
   *     to represent dates at the given format
   */
  public static FormattedDocument createDocument(
    SimpleDateFormat format,
    String extraSymbols)
  {
    StringBuffer legalSymbols = new StringBuffer();
    if (extraSymbols != null)
      legalSymbols.append(extraSymbols);
    StringBuffer letters = new StringBuffer();

    // The two instants are twelve hours apart, so a 12-hour pattern shows both the AM and the PM
    // marker.
    Object[] values = new Object[] {
      new Date(0),
      new Date(12 * 60 * 60 * 1000L)
    };

    for (int i = 0; i < values.length; i++) {
      String s = format.format(values[i]);
      for (int k = 0; k < s.length(); k++) {
        char ch = s.charAt(k);
        if (Character.isDigit(ch))
          continue;
        if (Character.isLetter(ch)) {
          // Letters are collected with repeats, one entry per occurrence, so the AM/PM step below
          // can remove them one by one.
          letters.append(ch);
        } else {
          if (indexOf(legalSymbols, ch) == -1)
            legalSymbols.append(ch);
        }
      }
    }

    // If the only letters are from the AM/PM markers, accept just those letters as symbols
    if (letters.length() > 0) {
      // Each AM/PM character removes one matching occurrence. With markers "AM" and "PM" and
      // collected letters "AMPM", letters ends up empty and "APM" is added as symbols. Any other
      // letter, such as a month name, leaves letters non-empty.
      DateFormatSymbols symbols = format.getDateFormatSymbols();
      StringBuffer amPmLetters = new StringBuffer();
      String[] amPmStrings = symbols.getAmPmStrings();
      for (int i = 0; i < amPmStrings.length; i++) {
        for (int j = 0; j < amPmStrings[i].length(); j++) {
          char ch = amPmStrings[i].charAt(j);
          int index = indexOf(letters, ch);
          if (index != -1) {
            if (indexOf(amPmLetters, ch) == -1)
              amPmLetters.append(ch);
            letters.deleteCharAt(index);
          }
        }
      }
      if (letters.length() == 0)
        legalSymbols.append(amPmLetters);
    }

    // If any letters remain, all letters are accepted, not only those that were seen.
    return new FormattedDocument(true, letters.length() > 0, legalSymbols.toString());
  }


  /**
   * Returns the first index of the specified character,
   * or <code>-1</code> if no such character is contained in the buffer.
   *
   * @param buf  the buffer to search
   * @param ch   the character to look for
   * @return the first index or -1 if not found
   */
  private static int indexOf(StringBuffer buf, char ch) {
    for (int i = 0; i < buf.length(); i++) {
      if (buf.charAt(i) == ch)
        return i;
    }
    return -1;
  }

}
