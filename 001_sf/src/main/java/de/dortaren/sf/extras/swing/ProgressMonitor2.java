package de.dortaren.sf.extras.swing;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * Class to monitor the progress of some operation.
 */
public class ProgressMonitor2 {
    private final Component parentComponent;

    private final Object message;

    private String note;

    private final String title;

    private final int messageType;

    private final Icon icon;

    private int min;

    private int max;

    private boolean stringPainted;

    private int millisToDecideToPopup;

    private int millisToPopup;

    /**
     * Start of the elapsed-time measure, set at construction and by reset().
     */
    private long t0;

    private boolean canceled;

    private JDialog dialog;

    private JProgressBar progressBar;

    private JLabel noteLabel;

    /**
     * Creates a <tt>ProgressMonitor2</tt> to monitor the progress of the operation, specifying
     * several commonly encountered arguments, and default values for the rest.
     *
     * @param parentComponent the parent <tt>Component</tt> for the dialog box.
     * @param message gives other information to display e.g. a <tt>String</tt>.
     * @param note a short note describing the operation contemplated e.g. a <tt>String</tt>.
     * @param min defines the lower bound of the value argument.
     * @param max defines the upper bound of the value argument.
     *
     * @see #reset()
     */
    public ProgressMonitor2 (
        Component parentComponent,
        Object message,
        String note,
        int min,
        int max) {
        this(parentComponent,
            message,
            note,
            UIManager.getString("ProgressMonitor.progressText"),
            JOptionPane.INFORMATION_MESSAGE,
            null,
            min,
            max,
            false);
    }

    /**
     * Creates a <tt>ProgressMonitor2</tt> to monitor the progress of the operation, specifying
     * all possible values of pop-up and progress bar properties.
     *
     * @param parentComponent the parent <tt>Component</tt> for the dialog box.
     * @param message gives other information to display e.g. a <tt>String</tt>.
     * @param note a short note describing the operation contemplated e.g. a <tt>String</tt>.
     * @param title title for the popup dialog.
     * @param messageType used to lookup a default icon; ignored if <tt>icon</tt> is specified.
     * @param icon <tt>Icon</tt> to display in the dialog.
     * @param min defines the lower bound of the value argument.
     * @param max defines the upper bound of the value argument.
     * @param stringPainted <tt>true</tt> to have the progress bar paint a progress string.
     *
     * @see #reset()
     */
    public ProgressMonitor2 (
        Component parentComponent,
        Object message,
        String note,
        String title,
        int messageType,
        Icon icon,
        int min,
        int max,
        boolean stringPainted) {
        this.parentComponent = parentComponent;
        this.message = message;
        this.note = note;
        this.title = title;
        this.messageType = messageType;
        this.icon = icon;
        this.min = min;
        this.max = max;
        this.stringPainted = stringPainted;

        // Defaults: decide after 500 ms, and pop up only if the predicted total is at least 2000
        // ms.
        millisToDecideToPopup = 500;
        millisToPopup = 2000;
        t0 = System.currentTimeMillis(); // start timer
    }

    /**
     * Resets the progress monitor, i.e. restarts the monitoring of progress, unless a dialog is
     * currently shown. The internal timer is reset, so that the elapsed time only counts from now on,
     * and the canceled state is cleared.
     *
     * @see #setMillisToDecideToPopup(int)
     * @see #setMillisToPopup(int)
     */
    public void reset () {
        // Ignored while a dialog is shown, so elapsed time and the cancel flag stay as they are.
        // After a cancel, close() has cleared dialog, so reset works.
        if (dialog == null) {
            t0 = System.currentTimeMillis(); // reset timer
            canceled = false;
        }
    }

    /**
     * Closes the progress dialog, if one is shown.
     */
    public void close () {
        if (dialog != null) {
            dialog.dispose();
            // Clearing progressBar lets setProgress reach the pop-up branch again. After a cancel,
            // the canceled flag blocks a new dialog until reset().
            dialog = null;
            progressBar = null;
            noteLabel = null;
        }
    }

    /**
     * Tells whether the operation represented by this <tt>ProgressMonitor2</tt> has been cancelled.
     *
     * @return <tt>true</tt> if operation cancelled; <tt>false</tt> otherwise.
     */
    public boolean isCanceled () {
        return canceled;
    }

    /**
     * Indicates the progress of the operation being monitored. If the specified value is &gt;= the
     * maximum, then the dialog is closed (by calling the <tt>close</tt> method). No dialog is shown
     * while <i>t &lt; millisToDecideToPopup</i>. Between <i>millisToDecideToPopup</i>
     * and <i>millisToPopup</i> a dialog is shown only if the task is estimated to last
     * more than <i>millisToPopup</i>. Starting from <i>millisToPopup</i>, the dialog is
     * shown if the task is not finished.
     *
     * @param val current progress value of the operation being monitored.
     *
     * @see #setMillisToDecideToPopup(int)
     * @see #setMillisToPopup(int)
     */
    public void setProgress (int val) {
        // Any value at or above max closes the dialog, and later calls may open a new one.
        if (val >= max) {
            close();
        } else if (progressBar != null) {
            progressBar.setValue(val);
        } else if (!canceled) {
            long dt = System.currentTimeMillis() - t0; // time so far

            if (dt >= millisToDecideToPopup) {
                // Linear extrapolation of the total time: dt * (max - min) / (val - min). Example:
                // dt = 600, range 0 to 100, val = 20 gives 3000 ms, at least 2000, so the dialog
                // opens. With no progress past min, it assumes millisToPopup and pops up right
                // away.
                int predictedCompletionTime = (val > min ?
                    ((int) (((dt * (max - min)) / (val - min)))) :
                    millisToPopup);

                if (predictedCompletionTime >= millisToPopup) {
                    progressBar = new JProgressBar(min,
                            max);
                    progressBar.setStringPainted(stringPainted);
                    progressBar.setValue(val);

                    // A note that is null at pop-up time gets no label, and later setNote calls
                    // are then not shown.
                    if (note != null) {
                        noteLabel = new JLabel(note);
                    }

                    JOptionPane pane = new JOptionPane(
                            new Object[] {
                                message,
                                noteLabel,
                                progressBar
                            },
                            messageType,
                            JOptionPane.DEFAULT_OPTION,
                            icon,
                            new Object[] {
                                UIManager.getString("OptionPane.cancelButtonText")
                            },
                            null);
                    // Snapshot taken before createDialog so the listener that createDialog adds
                    // can be identified afterwards.
                    PropertyChangeListener[] oldListeners = pane.getPropertyChangeListeners();

                    dialog = pane.createDialog(parentComponent,
                        title);
                    // The dialog does not close by itself; only close() disposes it.
                    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                    // swap the listener added by createDialog for one that cancels the operation
                    PropertyChangeListener[] newListeners = pane.getPropertyChangeListeners();

                    // Exactly one added listener is expected; any other count aborts instead of
                    // removing the wrong one.
                    if (newListeners.length - oldListeners.length != 1) {
                        throw new IllegalStateException(
                            "unexpected number of added property change listeners: " +
                            (newListeners.length - oldListeners.length)
                        );
                    }

                    PropertyChangeListener addedListener = null;

                    for (PropertyChangeListener candidate : newListeners) {
                        boolean known = false;

                        for (PropertyChangeListener old : oldListeners) {
                            if (sameListener(candidate, old)) {
                                known = true;
                            }
                        }

                        if (!known) {
                            addedListener = candidate;
                        }
                    }

                    pane.removePropertyChangeListener(addedListener);
                    // Any real value from the pane, such as the cancel button, closes the dialog
                    // and marks the operation canceled. The value stays UNINITIALIZED_VALUE until
                    // the user acts.
                    pane.addPropertyChangeListener(
                        "value",
                        new PropertyChangeListener () {
                            public void propertyChange (PropertyChangeEvent e) {
                                if (e.getNewValue() !=
                                    JOptionPane.UNINITIALIZED_VALUE) {
                                    close();
                                    canceled = true;
                                }
                            }
                        });
                    // Non-modal, so setVisible returns at once and the monitored work can keep
                    // calling setProgress.
                    dialog.setModal(false);
                    dialog.setVisible(true);
                }
            }
        }
    }

    /**
     * Specifies the progress monitor minimum value; also applied to the <tt>JProgressBar</tt>
     * if one is being displayed.
     *
     * @param min minimum value of the progress being monitored.
     *
     * @see #setMaximum(int)
     *
     * @see JProgressBar#getMinimum()
     */
    public void setMinimum (int min) {
        // The bar is updated as well, and the pop-up prediction uses the stored min.
        if (progressBar != null) {
            progressBar.setMinimum(min);
        }

        this.min = min;
    }

    /**
     * Gets the progress monitor minimum value.
     *
     * @return minimum value for progress being monitored.
     *
     * @see #getMaximum()
     */
    public int getMinimum () {
        return min;
    }

    /**
     * Specifies the progress monitor maximum value; also applied to the <tt>JProgressBar</tt>
     * if one is being displayed.
     *
     * @param max maximum value of the progress being monitored.
     *
     * @see #setMinimum(int)
     *
     * @see JProgressBar#getMaximum()
     */
    public void setMaximum (int max) {
        // The stored max also decides when setProgress closes the dialog.
        if (progressBar != null) {
            progressBar.setMaximum(max);
        }

        this.max = max;
    }

    /**
     * Gets the progress monitor maximum value.
     *
     * @return maximum value for progress being monitored.
     *
     * @see #getMinimum()
     */
    public int getMaximum () {
        return max;
    }

    /**
     * Explicitly turns on or off the progress bar string painting; also applied to the
     * <tt>JProgressBar</tt> if one is being displayed.
     *
     * @param b <tt>true</tt> to have the progress bar render a string (e.g. "83%");
     * <tt>false</tt> to turn off.
     *
     * @see JProgressBar#setStringPainted(boolean)
     */
    public void setStringPainted (boolean b) {
        if (progressBar != null) {
            progressBar.setStringPainted(b);
        }

        this.stringPainted = b;
    }

    /**
     * Tells whether the progress bar will show a progress string or not.
     *
     * @return <tt>true</tt> if the <tt>JProgressBar</tt> will paint a string; otherwise, <tt>false</tt>.
     *
     * @see JProgressBar#isStringPainted()
     */
    public boolean isStringPainted () {
        return stringPainted;
    }

    /**
     * Specifies a short note describing the operation being monitored.
     *
     * @param note <tt>String</tt> describing the operation being monitored.
     *
     * @see #getNote()
     */
    public void setNote (String note) {
        // Updates the shown label only if one was created at pop-up time.
        if (noteLabel != null) {
            noteLabel.setText(note);
        }

        this.note = note;
    }

    /**
     * Gets the note describing the operation being monitored; may be <tt>null</tt>.
     *
     * @return <tt>String</tt> describing the operation being monitored.
     *
     * @see #setNote(String)
     */
    public String getNote () {
        return note;
    }

    /**
     * Specifies the time that must elapse before we 'decide' whether to pop up a
     * progress dialog or not. If your decide-to-popup time here is t, the progress
     * dialog will only pop up when:
     * <ul> <li> the operation has taken more than t millis, and</li>
     * <li> we estimate that the entire operation will take longer
     * than <tt>millisToPopup</tt>.</li>
     * </ul>
     * The default value for this time is 500 (i.e. half a second).
     *
     * @param millisToDecideToPopup elapsed time before 'deciding' whether to show the progress dialog.
     *
     * @see #setMillisToPopup(int)
     */
    public void setMillisToDecideToPopup (int millisToDecideToPopup) {
        // Only consulted while no dialog is shown; takes effect on the next setProgress.
        this.millisToDecideToPopup = millisToDecideToPopup;
    }

    /**
     * Gets the time that must elapse before to 'decide' whether to show the progress dialog.
     *
     * @return elapsed time before to resolve whether to show the progress dialog.
     *
     * @see #getMillisToPopup()
     */
    public int getMillisToDecideToPopup () {
        return millisToDecideToPopup;
    }

    /**
     * Specifies the estimated total duration from which the operation being monitored is
     * considered long enough to pop up a progress dialog. The default value for this property
     * is 2000 (2 seconds). <tt>millisToPopup</tt> is ignored while <tt>millisToDecideToPopup</tt>
     * has not elapsed.
     *
     * @param millisToPopup duration from which the operation being monitored is considered sufficiently
     * time consuming, and thus the progress dialog should pop up
     *
     * @see #setMillisToDecideToPopup(int)
     */
    public void setMillisToPopup (int millisToPopup) {
        // Only consulted before a dialog exists, both as threshold and as the estimate when no
        // progress is made.
        this.millisToPopup = millisToPopup;
    }

    /**
     * Gets the duration from which the operation being monitored is considered long enough
     * to show the progress dialog.
     *
     * @return duration from which the operation being monitored is considered time consuming.
     *
     * @see #getMillisToDecideToPopup()
     */
    public int getMillisToPopup () {
        return millisToPopup;
    }

    private static boolean sameListener (PropertyChangeListener a, PropertyChangeListener b) {
        if (a instanceof PropertyChangeListenerProxy && b instanceof PropertyChangeListenerProxy) {
            PropertyChangeListenerProxy pa = (PropertyChangeListenerProxy) a;
            PropertyChangeListenerProxy pb = (PropertyChangeListenerProxy) b;
            return pa.getPropertyName().equals(pb.getPropertyName()) &&
                pa.getListener() == pb.getListener();
        }

        return a == b;
    }
}
