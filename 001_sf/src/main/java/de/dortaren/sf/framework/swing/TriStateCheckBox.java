/*
 * A check box with three states: TRUE, FALSE and null, where null means undetermined. The state is
 * held in TriStateModel, and each completed click cycles it FALSE, TRUE, null, then FALSE again.
 * TriStateIcon wraps the look and feel's check box icon and, for the null state, paints a filled
 * square over it in a colour chosen per look and feel. updateUI installs that wrapper unless a
 * caller has supplied their own icon through setIcon.
 */
package de.dortaren.sf.framework.swing;

import com.sun.java.swing.plaf.motif.MotifLookAndFeel;

import de.dortaren.sf.framework.util.JDKVersion;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A subclass of <code>JCheckBox</code> that supports tri-state checking.
 */
public class TriStateCheckBox extends JCheckBox {
	/**
	 * Set once a caller passes a non-null icon to setIcon, which stops updateUI from replacing
	 * that icon when the look and feel changes.
	 */
	private boolean isIconSet;

	public TriStateCheckBox() {
		this(null, Boolean.FALSE);
	}

	public TriStateCheckBox(String text) {
		this(text, Boolean.FALSE);
	}

	public TriStateCheckBox(String text, Boolean state) {
		// The model must be installed before setState, because setState casts model to
		// TriStateModel.
		setModel(new TriStateModel());
		setText(text);
		setState(state);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		if (! isIconSet) {
			// Going through super.setIcon leaves isIconSet false, so the next updateUI rebuilds
			// the wrapper from the new look and feel's icon.
			super.setIcon(new TriStateIcon(UIManager.getIcon("CheckBox.icon")));
		}
	}

	@Override
	public void setIcon(Icon icon) {
		super.setIcon(icon);
		// Passing null clears the flag, so the next updateUI restores the tri-state icon.
		isIconSet = (icon != null);
	}

	public void setState(Boolean state) {
		((TriStateModel)model).setState(state);
	}

	public Boolean getState() {
		return ((TriStateModel)model).getState();
	}

	// Handles tri-state toggles
	public static class TriStateModel extends JToggleButton.ToggleButtonModel {
		protected Boolean state;

		public TriStateModel() {
		}

		/**
		 * A boolean maps only to TRUE or FALSE. Because isSelected treats only TRUE as selected,
		 * the null state reads as unselected.
		 */
		public void setSelected(boolean selected) {
			setState(selected ? Boolean.TRUE : Boolean.FALSE);
		}

		public boolean isSelected() {
			return Boolean.TRUE.equals(state);
		}

		public void setState(Boolean state) {
			Boolean oldState = getState();
			// An unchanged state, including null to null, fires no events.
			if (oldState == null ? state == null : oldState.equals(state)) {
				return;
			}
			this.state = state;
			fireStateChanged();
			// For null, id stays 0, which is neither SELECTED nor DESELECTED, so item listeners
			// have to call getState to detect the undetermined state.
			int id = 0;
			if (Boolean.FALSE.equals(state))
				id = ItemEvent.DESELECTED;
			else if (Boolean.TRUE.equals(state))
				id = ItemEvent.SELECTED;
			fireItemStateChanged(new ItemEvent(this,
			                                  ItemEvent.ITEM_STATE_CHANGED,
			                                  this,
			                                  id));
		}

		public Boolean getState() {
			return state;
		}

		// We override the setPressed() method, as that's as close as we get
		// to mouse events (and start/stop drags/presses).
		public void setPressed(boolean pressed) {
			// Repeated calls with the same value, or any call on a disabled model, change nothing.
			// The state advances only on a release while armed, that is, on a completed click;
			// releasing after dragging off the box leaves it as it was.
			if ((isPressed() == pressed) || !isEnabled()) {
				return;
			}

			if (!pressed && isArmed()) {
				if (Boolean.FALSE.equals(state)) {
					setState(Boolean.TRUE);
				} else if (Boolean.TRUE.equals(state)) {
					setState(null);
				} else {
					setState(Boolean.FALSE);
				}
			}

			if (pressed) {
				stateMask |= PRESSED;
			} else {
				stateMask &= ~PRESSED;
			}

			fireStateChanged();

			if(!pressed && isArmed()) {
				int modifiers = 0;
				// The modifiers are taken from the event being dispatched if it is an input or
				// action event; otherwise they are 0.
				AWTEvent currentEvent = EventQueue.getCurrentEvent();
				if(currentEvent instanceof InputEvent) {
					modifiers = ((InputEvent)currentEvent).getModifiers();
				} else if(currentEvent instanceof ActionEvent) {
					modifiers = ((ActionEvent)currentEvent).getModifiers();
				}
				fireActionPerformed(
					new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					getActionCommand(),
					EventQueue.getMostRecentEventTime(), modifiers));
			}
		}
    }

	public static class TriStateIcon implements Icon, Serializable {

		/**
		 * Fixed fill colours used when the Windows XP theme is active.
		 */
		public static final Color xpStyleEnabledColor  = new Color(0x21a121);
		public static final Color xpStyleDisabledColor = new Color(0xcac8bb);

		protected final Icon delegate;

		public TriStateIcon(Icon delegate) {
			if (delegate == null) {
				throw new NullPointerException("delegate must not be null");
			}
			this.delegate = delegate;
		}

		public int getIconWidth() {
			return delegate.getIconWidth();
		}

		public int getIconHeight() {
			return delegate.getIconHeight();
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			delegate.paintIcon(c, g, x, y);
			// c must be a TriStateCheckBox; any other component makes this cast throw
			// ClassCastException.
			TriStateCheckBox cb = (TriStateCheckBox)c;
			if (cb.getState() == null) {
				Color color = null;
				// Inset of the square from each icon edge. For example, a 13px icon with a margin
				// of 4 gets a 5x5 square at (x+4, y+4).
				int margin = 4;
				LookAndFeel laf = UIManager.getLookAndFeel();
				if (laf instanceof MetalLookAndFeel) {
					if (cb.getModel().isEnabled()) {
						color = UIManager.getColor("CheckBox.check");
						if (color == null) {
							color = MetalLookAndFeel.getControlInfo();
						}
					} else {
						color = MetalLookAndFeel.getControlShadow();
					}
				}
				else if ("Windows".equals(laf.getID())) {
					// XP styling counts only when the theme-active desktop property is TRUE and
					// the swing.noxp property is unset.
					boolean isXP = Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive")) && System.getProperty("swing.noxp") == null;
					if (cb.getModel().isEnabled()) {
						if (isXP) {
							color = xpStyleEnabledColor;
						} else {
							color = UIManager.getColor("CheckBox.checkColor");
							if (color == null) {
								color = UIManager.getColor("CheckBox.darkShadow");
							}
						}
					} else {
						if (isXP) {
							color = xpStyleDisabledColor;
						} else {
							color = UIManager.getColor("CheckBox.shadow");
						}
					}
				}
				else if (laf instanceof MotifLookAndFeel) {
					if (cb.getModel().isPressed()) {
						// While pressed under Motif, only the delegate icon is shown.
						return; // no check
					}
					if (! JDKVersion.isJava6orLater) {
						// On older JDKs the square is shifted by +2 for left-to-right orientation
						// and by -3 otherwise.
						x += (c.getComponentOrientation().isLeftToRight()) ? 2 : -3;
					}
					color = UIManager.getColor("activeCaptionBorder");
					margin = 3;
				}
				// Fallback for other looks and feels, and for Metal, Windows or Motif lookups that
				// returned null.
				if (color == null) {
					if (cb.getModel().isEnabled()) {
						color = UIManager.getColor("controlDkShadow");
					} else {
						color = UIManager.getColor("controlShadow");
					}
				}
				g.setColor(color);
				g.fillRect(x + margin, y + margin,
					getIconWidth() - 2 * margin, getIconHeight() - 2 * margin);
			}
		}
    }
}
