package de.dortaren.sf.extras.swing;

import de.dortaren.sf.framework.swing.SwingResources;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * The <code>ValidatingFileChooser</code> isn't supposed to be a general
 * replacement of Swing's <code>JFileChooser</code> but some kind of light
 * weight Open/Save File Chooser.
 * <p>
 * It only allows for selection of a single file ({@link JFileChooser#FILES_ONLY})
 * and does not allow multiple selection.
 * <p>
 * ValidatingFileChooser provides an additional Boolean property called "validating"
 * guarding some basic checks before a file is approved. For dialogTypes which is
 * {@link JFileChooser#OPEN_DIALOG} a erroneous file chooser remains open with the faulty
 * file name. In case of dialogType which is {@link JFileChooser#SAVE_DIALOG} a user has
 * to confirm writing into an existing file.
 */
public class ValidatingFileChooser extends JFileChooser {

    /**
     * @see #setValidating(boolean)
     */
    public static final String VALIDATING_CHANGED_PROPERTY = "validatingChanged";

    /**
     * @see #isValidating()
     */
    private boolean validating;

    /**
     * Constructs a <code>ValidatingFileChooser</code> pointing to the user's
     * default directory. This default depends on the operating system. It is
     * typically the "My Documents" folder on Windows, and the user's home
     * directory on Unix.
     */
    public ValidatingFileChooser() {
        // Every constructor sets validating to true. A new constructor must do the same, or the
        // field keeps its default of false and no checks run.
        this.validating = true;
    }

    /**
     * Constructs a <code>ValidatingFileChooser</code> using the given <code>File</code> as
     * the path.
     *
     * @param currentDirectory  a <code>File</code> object specifying
     *                          the path to a file or directory
     */
    public ValidatingFileChooser(final File currentDirectory) {
        super(currentDirectory);
        this.validating = true;
    }

    /**
     * Constructs a <code>ValidatingFileChooser</code> using the given path.
     *
     * @param currentDirectoryPath  a <code>String</code> specifying
     *                          a file's path
     */
    public ValidatingFileChooser(final String currentDirectoryPath) {
        super(currentDirectoryPath);
        this.validating = true;
    }

    /**
     * Constructs a <code>ValidatingFileChooser</code> using the given <code>FileSystemView</code>.
     *
     * @param fsv  a <code>FileSystemView</code>
     */
    public ValidatingFileChooser(final FileSystemView fsv) {
        super(fsv);
        this.validating = true;
    }

    /**
     * Constructs a <code>ValidatingFileChooser</code> using the given current directory
     * and <code>FileSystemView</code>.
     *
     * @param currentDirectory  a <code>File</code> object specifying
     *                          the path to a file or directory
     * @param fsv               a <code>FileSystemView</code>
     */
    public ValidatingFileChooser(final File currentDirectory,
                                 final FileSystemView fsv) {
        super(currentDirectory, fsv);
        this.validating = true;
    }

    /**
     * Constructs a <code>ValidatingFileChooser</code> using the given current directory path
     * and <code>FileSystemView</code>.
     *
     * @param currentDirectoryPath  a <code>String</code> specifying
     *                          a file's path
     * @param fsv               a <code>FileSystemView</code>
     */
    public ValidatingFileChooser(final String currentDirectoryPath,
                                 final FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
        this.validating = true;
    }

    /**
     * Only {@link #FILES_ONLY} is supported.
     */
    @Override
    public void setFileSelectionMode(final int mode) {
        // Both DIRECTORIES_ONLY and FILES_AND_DIRECTORIES are rejected, so approveSelection only
        // ever checks a single file.
        if (mode != FILES_ONLY) {
            throw new UnsupportedOperationException();
        }
        super.setFileSelectionMode(mode);
    }

    /**
     * Multiple selection is not supported.
     */
    @Override
    public void setMultiSelectionEnabled(final boolean flag) {
        // Passing false is still accepted, so callers may reset the flag without getting an
        // exception.
        if (flag) {
            throw new UnsupportedOperationException();
        }
        super.setMultiSelectionEnabled(flag);
    }

    /**
     * Enables file name validation.
     * <ul>
     * <li> When the {@link #getDialogType()} is {@link #OPEN_DIALOG} the dialog must remain
     * open with the erroneous file name.
     * <li> In case of dialogType which is {@link #SAVE_DIALOG} a user has
     * to confirm writing into an existing file.
     * </ul>
     * The default is to enable validation.
     *
     * @see #VALIDATING_CHANGED_PROPERTY
     */
    public void setValidating(final boolean flag) {
        // Component.firePropertyChange sends no event when the old and new boolean are equal, so
        // listeners only hear real changes.
        final boolean oldValue = isValidating();
        this.validating = flag;
        firePropertyChange(VALIDATING_CHANGED_PROPERTY, oldValue, this.validating);
    }

    /**
     * @see #setValidating(boolean)
     */
    public boolean isValidating() {
        return this.validating;
    }

    /**
     * Returns null for UIs that are not BasicFileChooserUI, including a null UI, because
     * instanceof is then false.
     */
    private String getUIFileName() {
        if (getUI() instanceof BasicFileChooserUI) {
            return ((BasicFileChooserUI)getUI()).getFileName();
        }
        return null;
    }

    /**
     * Does nothing for UIs that are not BasicFileChooserUI.
     */
    private void setUIFileName(final String s) {
        if (getUI() instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI)getUI()).setFileName(s);
        }
    }

    /**
     * Restores the file name shown by the UI if changing the directory cleared it.
     */
    @Override
    public void setCurrentDirectory(final File dir) {
        // The typed name is read before the superclass call. It is put back only if the call left
        // an empty string, so a null from a non-basic UI never triggers a restore.
        final String s = getUIFileName();
        super.setCurrentDirectory(dir);
        if ("".equals(getUIFileName())) {
            setUIFileName(s);
        }
    }

    /**
     * Restores the file name shown by the UI if changing the selection cleared it.
     */
    @Override
    public void setSelectedFile(final File file) {
        // The same rule as setCurrentDirectory: the name is put back only when it became empty,
        // not when it changed to another name.
        final String s = getUIFileName();
        super.setSelectedFile(file);
        if ("".equals(getUIFileName())) {
            setUIFileName(s);
        }
    }

    private String getUIDialogTitle() {
        return getUI().getDialogTitle(this);
    }

    /**
     * The file is argument {0} of the pattern and is formatted with its toString, that is, its
     * path. A missing key throws MissingResourceException from getString.
     */
    private String getMessage(final String id, final File file) {
        final ResourceBundle bundle = SwingResources.getBundle(getLocale());
        final String message = bundle.getString(id);
        return MessageFormat.format(message, file);
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Validates the selected file before approving it, if validation is enabled.
     */
    @Override
    public void approveSelection() {
        //
        // Validate selected file
        //
        if (isValidating()) {

            final File selected = getSelectedFile();

            // Dialog types other than OPEN_DIALOG and SAVE_DIALOG, such as CUSTOM_DIALOG, skip the
            // checks and are approved directly.
            if (getDialogType() == OPEN_DIALOG) {

                if (!selected.exists()) {
                    // The owner may be null when the chooser is not inside a window. The message
                    // box then has no parent window.
                    JOptionPane.showMessageDialog(
                        SwingUtilities.windowForComponent(this),
                        getMessage("fileChooser.doesNotExistMessage", selected),
                        getUIDialogTitle(), JOptionPane.ERROR_MESSAGE);
                    // Returning without calling super.approveSelection keeps the dialog open and
                    // fires no approve action.
                    return; // remain open
                }

                // selected exists, accept it now!
            }

            //
            // Before Saving
            //
            else if (getDialogType() == SAVE_DIALOG) {

                if (selected.exists()) {

                    // Closing the box returns CLOSED_OPTION, which is treated like NO below.
                    final int ok = JOptionPane.showConfirmDialog(
                        SwingUtilities.windowForComponent(this),
                        getMessage("fileChooser.alreadyExistsMessage", selected),
                        getUIDialogTitle(), JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);

                    // Anything except an explicit YES keeps the chooser open, so an existing file
                    // is never approved without confirmation.
                    if (ok != JOptionPane.YES_OPTION) {
                        return; // remain open
                    }
                }

                // selected doesn't exist or overwriting was confirmed, accept it now!
            }
        }

        //
        // delegate approval to super()
        //
        super.approveSelection();
    }
}
