package de.dortaren.sf.framework.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * An internal frame with owner and blocking handling.
 *
 * <p>
 * The notion of <em>owned</em> dialogs is realized by this class'
 * <code>owner</code> and <code>ownedDialogs</code> attributes.
 * This is similar to the way that the java.awt.Window class
 * works.
 *
 * <p>
 * The notion of blocking is realized by this class'
 * <code>blockade</code> attribute, an overlay panel drawing a border
 * around the whole frame.
 */
public class JInternalDialog extends JInternalFrame {

   // --- constants ---

   /** default border to use on blocked internal dialogs. */
   public static final Border DEFAULT_BLOCKADE_BORDER = new LineBorder(Color.red);

   // --- fields ---

   /**
    * border to use on blocked internal dialogs
    * @see #setBlockadeBorder(javax.swing.border.Border)
    */
   private static Border blockadeBorder = DEFAULT_BLOCKADE_BORDER;

   /**
    * "My" owner. May be null.
    * <p>
    * This dialog is registered in the ownedDialogs collection of
    * its owner by a {@link java.lang.ref.WeakReference} only.
    * </p>
    */
   private transient JInternalDialog owner;

   /**
    * Weak reference to <code>this</code>, necessary to remove this
    * dialog from its owner's collection.
    * @see #owner
    * @see #finalize()
    */
   private transient WeakReference weakThis;

   /**
    * "My" ownees, i.e. the dialogs owned by this one.
    * The elements of this collection are instances of a
    * {@link java.lang.ref.WeakReference} on the JInternalDialog,
    * since the owned dialog is not responsible for preventing this
    * from being GC'd.
    */
   private transient Vector ownedDialogs;

   /** the blockade panel representing this dialog's blocking state. */
   private JPanel blockade;

   /** internal counter of nested blocking calls. */
   private int blockingStack;

   // --- construction ---

   /**
    * Sets the blockade border to use on JInternalDialog
    * instances created from now on.
    *
    * @param border
    */
   public static void setBlockadeBorder(Border border) {
      // Only dialogs constructed afterwards pick this up, since initBlocking reads it once.
      blockadeBorder = border;
   }

   /**
    * @return the current blockade border used by new JInternalDialogs
    */
   public static Border getBlockadeBorder() {
      return blockadeBorder;
   }

   /** Creates a non-resizable, non-closable, non-maximizable, non-iconifiable
       JInternalFrame with no title. */
   public JInternalDialog() {
      this(null, "", false, false, false, false);
   }

   /**
    * Creates a child'ish frame with the given owner.
    * @param owner
    */
   public JInternalDialog(JInternalDialog owner) {
      this(owner, "", false, false, false, false);
   }

   /**
    * Creates a child'ish frame with the given owner and title.
    * @param owner
    * @param title
    */
   public JInternalDialog(JInternalDialog owner, String title) {
      this(owner, title, false, false, false, false);
   }

   /**
    * Creates a child'ish frame with the given owner and title and
    * the resizable hint.
    * @param owner
    * @param title
    * @param resizable
    */
   public JInternalDialog(
         JInternalDialog owner,
         String title,
         boolean resizable) {
      this(owner, title, resizable, false, false, false);
   }

   /**
    * Creates a child'ish frame with the given owner and title and the
    * resizable and closable hints.
    * @param owner
    * @param title
    * @param resizable
    * @param closable
    */
   public JInternalDialog(
         JInternalDialog owner,
         String title,
         boolean resizable,
         boolean closable) {
      this(owner, title, resizable, closable, false, false);
   }

   /**
    * Creates a child'ish frame with the given owner and title and the
    * resizable, closable and maximizable hints.
    * @param owner
    * @param title
    * @param resizable
    * @param closable
    * @param maximizable
    */
   public JInternalDialog(
         JInternalDialog owner,
         String title,
         boolean resizable,
         boolean closable,
         boolean maximizable) {
      this(owner, title, resizable, closable, maximizable, false);
   }

   /**
    * Creates a child'ish frame with the given owner and title and the
    * resizable, closable, maximizable and iconifiable hints.
    * @param owner
    * @param title
    * @param resizable
    * @param closable
    * @param maximizable
    * @param iconifiable
    */
   public JInternalDialog(
         JInternalDialog owner,
         String title,
         boolean resizable,
         boolean closable,
         boolean maximizable,
         boolean iconifiable) {
      super(title, resizable, closable, maximizable, iconifiable);
      initOwner(owner);
      initBlocking();
   }

   // --- owner ---

   /**
    * Initializes this frame's owner.
    * @param owner
    */
   private void initOwner(JInternalDialog owner) {
      this.owner = owner;
      // Every dialog gets a collection, but only owned dialogs register themselves with their
      // owner.
      this.ownedDialogs = new Vector();
      if (owner != null) {
         // The same WeakReference instance is kept so finalize can remove exactly this entry.
         // Owners never keep owned dialogs reachable.
         this.weakThis = new WeakReference(this);
         owner.addOwnedDialog(this.weakThis);
      }
   }

   /**
    * The entry is removed from the owner's collection only when this dialog is finalized. Until
    * then the owner may hold a cleared reference.
    */
   protected void finalize() throws Throwable {
      if (owner != null) {
         owner.removeOwnedDialog(weakThis);
      }
      super.finalize();
   }

   /**
    * @return my owner frame. may be null.
    */
   public JInternalDialog getOwner() {
      return owner;
   }

   /**
    * Gives access to all JInternalDialogs owned by this one.
    * Returns a <b>copy</b> of the internal collection. Dialogs that have
    * been GC'd in the meantime are left out, the rest returned in the
    * array.
    *
    * @return a snapshot of the live entries of the internal collection
    */
   public JInternalDialog[] getOwnedDialogs() {
      // For example, with 3 entries of which one was collected, the result is trimmed to length 2.
      JInternalDialog[] copy;
      int count = 0;
      synchronized (ownedDialogs) {
         copy = new JInternalDialog[ownedDialogs.size()];
         // because of using weak refs to hold the dialogs, skip
         // the ones that have already been collected
         for (int i = 0; i < copy.length; i++) {
            JInternalDialog dialog = getOwnedDialog(i);
            if (dialog != null) {
               copy[count++] = dialog;
            }
         }
      }
      if (count != copy.length) {
         // re-copy...
         JInternalDialog[] tmp = new JInternalDialog[count];
         System.arraycopy(copy, 0, tmp, 0, count);
         copy = tmp;
      }
      return copy;
   }

   /**
    * Utility method to read and de-veil a weakref from the ownees collection.
    * @param index
    * @return the owned dialog, or null if it has been collected
    */
   private JInternalDialog getOwnedDialog(int index) {
      // Returns null once the dialog has been garbage collected.
      return (JInternalDialog) ((WeakReference) this.ownedDialogs.elementAt(index)).get();
   }

   /**
    * Adds the given weak reference to an owned dialog to the collection,
    * unless it is null or already contained.
    *
    * @param weakDialog
    */
   private void addOwnedDialog(WeakReference weakDialog) {
      // WeakReference does not override equals, so only the identical reference object counts as a
      // duplicate.
      if ((weakDialog != null) && !this.ownedDialogs.contains(weakDialog)) {
         ownedDialogs.addElement(weakDialog);
      }
   }

   /**
    * Removes the given weak reference to an owned dialog from the collection.
    *
    * @param weakDialog the reference to remove from the collection
    */
   private void removeOwnedDialog(WeakReference weakDialog) {
      if (weakDialog != null) {
         ownedDialogs.removeElement(weakDialog);
      }
   }

   // --- visibility bookkeeping ---

   /**
    * Shows the frame and descendents both.
    * <ul>
    * <li> descendent frames stay visible
    * <li> only those not visible actually have their <code>show</code>
    * method called
    * </ul>
    *
    * @see javax.swing.JInternalFrame#show()
    */
   public void show() {
      super.show();
      // ownedDialogs is still null if this is called while the JInternalFrame constructor runs,
      // before initOwner.
      if (ownedDialogs != null) {
         for (int i = 0; i < ownedDialogs.size(); i++) {
            JInternalDialog dialog = getOwnedDialog(i);
            if ((dialog != null) && !dialog.isVisible()) {
               dialog.show();
            }
         }
      }
   }

   /**
    * Overriden to hide the visible descendents first, and the
    * desktop icon as well if this frame is iconified.
    *
    * @see javax.swing.JInternalFrame#hide()
    */
   public void hide() {
      if (ownedDialogs != null) {
         for (int i = 0; i < ownedDialogs.size(); i++) {
            JInternalDialog dialog = getOwnedDialog(i);
            if ((dialog != null) && dialog.isVisible()) {
               dialog.hide();
            }
         }
      }
      // The desktop icon is hidden too, so an iconified dialog does not stay visible as an icon.
      if (isIcon()) {
         getDesktopIcon().setVisible(false);
      }
      super.hide();
   }

   /**
    * When un/iconizing an frame, propagate that state to all
    * descendents.
    *
    * @see javax.swing.JInternalFrame#setIcon(boolean)
    */
   public void setIcon(boolean flag) throws PropertyVetoException {
      // The order matters: this frame iconifies before its owned dialogs and de-iconifies after
      // them. A veto on this frame is thrown before any owned dialog changes state, while vetoes
      // from owned dialogs are ignored.
      if (flag) {
         // iconify first...
         super.setIcon(flag);
      }
      for (int i = 0; i < ownedDialogs.size(); i++) {
         JInternalDialog dialog = getOwnedDialog(i);
         if ((dialog != null) && (dialog.isIcon() != flag)) {
            try {
               dialog.setIcon(flag);
            } catch (PropertyVetoException pve) {
               // ignored
            }
         }
      }
      if (!flag) {
         // de-iconify afterwards...
         super.setIcon(flag);
      }
   }

   /**
    * Removes descendents first, then this frame and its desktop icon
    * from the given desktop.
    */
   public void removeFrom(Container desktop) {
      removeFromImpl(desktop);
      desktop.repaint();
   }

   private void removeFromImpl(Container desktop) {
      // Removal is depth first, so owned dialogs leave the desktop before their owner.
      for (int i = 0; i < ownedDialogs.size(); i++) {
         JInternalDialog dialog = getOwnedDialog(i);
         if (dialog != null) {
            dialog.removeFromImpl(desktop);
         }
      }
      desktop.remove(this);
      desktop.remove(getDesktopIcon());
   }

   /**
    * Overriden to apply the closable hint given by the client property
    * <code>"JInternalDialog.closableHint"</code> and to keep the
    * blockade registered with the overlay layout.
    *
    * @see javax.swing.JComponent#updateUI()
    */
   public void updateUI() {
      // The client property, when set, overrides the closable flag on every UI update.
      Boolean closableHint =
         (Boolean) getClientProperty(
            "JInternalDialog.closableHint");
      if ((closableHint != null)
            && (closableHint.booleanValue() != isClosable())) {
         setClosable(closableHint.booleanValue());
      }
      // super.updateUI may install a new layout, which setLayout wraps in a fresh overlay. The
      // blockade is taken off the old wrapper and registered with the new one so it stays laid out
      // on top.
      LayoutManager oldManager = getLayout();
      if (blockade != null && oldManager instanceof OverlayLayout) {
         oldManager.removeLayoutComponent(blockade);
      }
      super.updateUI();
      LayoutManager newManager = getLayout();
      if (blockade != null && newManager instanceof OverlayLayout) {
         newManager.addLayoutComponent("Overlay", blockade);
      }
   }

   // --- keep layout ---

   /**
    * Wraps the given layout manager into an overlay layout.
    * @see javax.swing.JComponent#setLayout(java.awt.LayoutManager)
    */
   public void setLayout(LayoutManager manager) {
      // LayoutManager2 managers keep their constraint support through OverlayLayout2. A null
      // manager is passed through unwrapped.
      if (manager instanceof LayoutManager2) {
         super.setLayout(new OverlayLayout2((LayoutManager2) manager));
      } else if (manager != null) {
         super.setLayout(new OverlayLayout(manager));
      } else {
         super.setLayout(manager);
      }
   }

   // --- blocking ---

   private void initBlocking() {
      blockade = new JPanel(null);
      // The empty mouse listener makes the visible blockade take mouse events, so clicks do not
      // reach the components below it.
      blockade.addMouseListener(new MouseAdapter() { });
      blockade.setBorder(blockadeBorder);
      // Non-opaque, so only the border is drawn over the frame.
      blockade.setOpaque(false);
      blockade.setVisible(false);

      boolean oldChecking = isRootPaneCheckingEnabled();
      // Root pane checking is switched off so the blockade is added to the frame itself rather
      // than its content pane, at index 0, which is on top. The previous setting is restored
      // afterwards.
      setRootPaneCheckingEnabled(false);
      add(blockade, "Overlay", 0); // put at top
      setRootPaneCheckingEnabled(oldChecking);
   }

   /**
    * Blocks the frame and its ancestors.
    */
   public synchronized void pushBlocking() {
      // This is a nesting counter: the first push shows the blockade and the matching last pop
      // hides it, so every push needs exactly one pop. Each push also pushes all owners. For
      // example, two pushes on a child leave its owner's counter at 2.
      if (blockingStack == 0) {
         blockade.setVisible(true);
      }
      blockingStack++;
      if (owner != null) {
         owner.pushBlocking();
      }
   }

   /**
    * Unblocks the frame and its ancestors.
    */
   public synchronized void popBlocking() {
      // Mirrors pushBlocking, popping the owner chain once per call.
      if (owner != null) {
         owner.popBlocking();
      }
      blockingStack--;
      if (blockingStack == 0) {
         blockade.setVisible(false);
      }
   }

   /**
    * The blocking state is the blockade's visibility.
    */
   public boolean isBlocking() {
      return blockade.isVisible();
   }

   public void setSelected(boolean flag)
         throws PropertyVetoException {
      // Selecting a blocked dialog is vetoed, while deselecting is always allowed.
      if (flag && !isSelected() && isBlocking()) {
         throw new PropertyVetoException(
               "cannot select this internal dialog while blocking is active",
               new PropertyChangeEvent(this, "selected",
                     isSelected(), flag));
      }
      // if the frame is already selected and the focus owner is the
      // frame itself or one of its children, don't select it again
      if (flag && isSelected()) {
         KeyboardFocusManager kfm = 
            KeyboardFocusManager.getCurrentKeyboardFocusManager();
         Component fo = kfm.getFocusOwner();
         // Walks up the focus owner's parents to see whether focus is already inside this frame.
         while (fo != null) {
            if (fo == this) {
               return; // early out, no need to call setSelected()!
            } else {
               fo = fo.getParent();
            }
         }
      }
      super.setSelected(flag);     
   }
}
