/*
 * Turns AWT and Swing events, and the values they carry, into one-line strings for logging and
 * debugging. Every method is static and keeps no state. toString(AWTEvent) tests the event with
 * instanceof, checking subclasses before their superclasses, and hands it to the matching
 * paramString overload. It falls back to the event's own paramString() and wraps the result as
 * "ShortName[params] on source". Swing events that do not extend AWTEvent get their own toString
 * overloads with the same shape. Sources, children and other carried values go through
 * toString(Object), so null prints as "null" and common AWT value types print their fields.
 */
package de.dortaren.sf.framework.util;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.MenuComponent;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InvocationEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.PaintEvent;
import java.awt.event.TextEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Date;

import javax.swing.event.AncestorEvent;
import javax.swing.event.CaretEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.UndoableEditEvent;

public class EventUtilities {

	/**
	 * Cuts the name after the last dot, so "java.awt.Point" gives "Point" and a nested
	 * "a.b.Outer$Inner" gives "Outer$Inner". A class with no package has no dot: lastIndexOf
	 * returns -1, substring(0) keeps the whole name. obj must not be null, because getClass() on
	 * null throws NullPointerException.
	 */
	public static String shortClassName(Object obj) {
		String className = obj.getClass().getName();
		
		return className.substring(className.lastIndexOf('.') + 1);
	}
	
	/**
	 * Safe for null. Strings, characters, booleans, numbers and dates use their own toString.
	 * Named components, menu components and cursors print as "ShortName[name=...]", and geometry,
	 * colour and font objects list their fields. Everything else prints as short class name plus
	 * hash.
	 */
	public static String toString(Object obj) {
		if (obj == null) {
			return "null";
		}
		
		if (obj instanceof String) {
			return obj.toString();
		}
		
		if (obj instanceof Character) {
			return obj.toString();
		}
		
		if (obj instanceof Boolean) {
			return obj.toString();
		}
		
		if (obj instanceof Number) {
			return obj.toString();
		}
		
		if (obj instanceof Date) {
			return obj.toString();
		}
		
		// The else-if chain means an unnamed Component, MenuComponent or Cursor skips every later
		// branch and ends at the class@hash fallback.
		if (obj instanceof Component) {
			String name = ((Component) obj).getName();
			if (name != null) {
				return shortClassName(obj) + "[name=" + name + "]";
			}
		} else
		if (obj instanceof MenuComponent) {
			String name = ((MenuComponent) obj).getName();
			if (name != null) {
				return shortClassName(obj) + "[name=" + name + "]";
			}
		} else
		if (obj instanceof Cursor) {
			String name = ((Cursor) obj).getName();
			if (name != null) {
				return shortClassName(obj) + "[name=" + name + "]";
			}
		} else
		if (obj instanceof Point) {
			Point p = (Point) obj;
			return "Point[x=" + p.x + ", y=" + p.y + "]";
		} else
		if (obj instanceof Dimension) {
			Dimension d = (Dimension) obj;
			return "Dimension[width=" + d.width + ", height=" + d.height + "]";
		} else
		if (obj instanceof Rectangle) {
			Rectangle r = (Rectangle) obj;
			return "Rectangle[x=" + r.x + ", y=" + r.y + ", width=" + r.width + ", height=" + r.height + "]";
		} else
		if (obj instanceof Insets) {
			Insets i = (Insets) obj;
			return "Insets[top=" + i.top + ", left=" + i.left + ", bottom=" + i.bottom + ", right=" + i.right  + "]";
		} else
		if (obj instanceof Color) {
			Color c = (Color) obj;
			return "Color[red=" + c.getRed() + ", green=" + c.getGreen() + ", blue=" + c.getBlue() + "]";
		} else
		if (obj instanceof Font) {
			Font f = (Font) obj;
			String style;
			// Both flags are tested first, otherwise a bold italic font would stop at the
			// bold-only branch and print just "BOLD".
			if (f.isBold() && f.isItalic()) {
				style = "BOLD|ITALIC";
			} else if (f.isBold()) {
				style = "BOLD";
			} else if (f.isItalic()) {
				style = "ITALIC";
			} else {
				style = "PLAIN";
			}
			return "Font[name=" + f.getName() + ", style=" + style + ", size=" + f.getSize() + "]";
		}
		
		// Fallback for unnamed components and every type not handled above. A hashCode of 255 on
		// an unnamed JPanel gives "JPanel@ff".
		return shortClassName(obj) + "@" + Integer.toHexString(obj.hashCode());
	}
	
	/**
	 * The property name is joined as is, so a null name prints "null". Old and new values go
	 * through toString(Object), so a Point changing to null prints "Point[x=1, y=2], null".
	 */
	public static String toString(PropertyChangeEvent e) {
		return shortClassName(e) + "["
				+ e.getPropertyName() + ", "
				+ toString(e.getOldValue()) + ", "
				+ toString(e.getNewValue()) + "]"
				+ " on " + toString(e.getSource());
	}
	
	/**
	 * PropertyChangeEvent is not an AWTEvent, so it takes the overload above and never comes here.
	 * Inside this method the order of the instanceof tests matters: a broader test placed first
	 * would capture subclasses and drop their extra fields. Any AWTEvent type not listed leaves
	 * paramString null and uses the event's own paramString().
	 */
	public static String toString(AWTEvent e) {
		String paramString = null;

		// java.awt.event
		if (e instanceof ActionEvent) {
			paramString = EventUtilities.paramString((ActionEvent) e);
		} else if (e instanceof AdjustmentEvent) {
			paramString = EventUtilities.paramString((AdjustmentEvent) e);
		} else if (e instanceof ComponentEvent) {
			// ContainerEvent, FocusEvent, InputEvent, PaintEvent and WindowEvent all extend
			// ComponentEvent. That is why they are tested inside this branch, with plain
			// ComponentEvent last.
			if (e instanceof ContainerEvent) {
				paramString = EventUtilities.paramString((ContainerEvent) e);
			} else
			if (e instanceof FocusEvent) {
				paramString = EventUtilities.paramString((FocusEvent) e);
			} else
			if (e instanceof InputEvent) {
				if (e instanceof KeyEvent) {
					//
					// javax.swing.event
					//
					if (e instanceof MenuKeyEvent) {
						paramString = EventUtilities.paramString((MenuKeyEvent) e);
					} else {
						paramString = EventUtilities.paramString((KeyEvent) e);
					}
				} else
				if (e instanceof MouseEvent) {
					//
					// javax.swing.event
					//
					if (e instanceof MenuDragMouseEvent) {
						paramString = EventUtilities.paramString((MenuDragMouseEvent) e);
					} else
					if (e instanceof MouseWheelEvent) {
						paramString = EventUtilities.paramString((MouseWheelEvent) e);
					} else {
						paramString = EventUtilities.paramString((MouseEvent) e);
					}
				}
			} else
			if (e instanceof PaintEvent) {
				paramString = EventUtilities.paramString((PaintEvent) e);
			} else
			if (e instanceof WindowEvent) {
				paramString = EventUtilities.paramString((WindowEvent) e);
			} else {
				paramString = EventUtilities.paramString((ComponentEvent) e);
			}
		} else
		if (e instanceof HierarchyEvent) {
			paramString = EventUtilities.paramString((HierarchyEvent) e);
		} else
		if (e instanceof InputMethodEvent) {
			paramString = EventUtilities.paramString((InputMethodEvent) e);
		} else
		if (e instanceof InvocationEvent) {
			paramString = EventUtilities.paramString((InvocationEvent) e);
		} else
		if (e instanceof ItemEvent) {
			paramString = EventUtilities.paramString((ItemEvent) e);
		} else
		if (e instanceof TextEvent) {
			// An InputEvent that is neither a KeyEvent nor a MouseEvent sets nothing in the branch
			// above and is handled by the null check below.
			paramString = EventUtilities.paramString((TextEvent) e);
			
		// javax.swing.event
		} else
		if (e instanceof AncestorEvent) {
			// AncestorEvent and InternalFrameEvent are Swing events that do extend AWTEvent, so
			// they are dispatched here too.
			paramString = EventUtilities.paramString((AncestorEvent) e);
		} else
		if (e instanceof InternalFrameEvent) {
			paramString = EventUtilities.paramString((InternalFrameEvent) e);
		}
		
		// The event's own paramString() covers every event type this class does not format itself.
		if (paramString == null) {
			paramString = e.paramString();
		}
		
		// An action event might print as "ActionEvent[ACTION_PERFORMED, command=OK, when=...,
		// modifiers=...] on JButton[name=ok]".
		return EventUtilities.shortClassName(e) + "[" + paramString + "]"
				+ " on " + EventUtilities.toString(e.getSource());
	}

	//
	// java.awt.event
	//
	
	public static String paramString(ActionEvent e) {
		// Every paramString overload opens with the symbolic name of the event ID and prints
		// "UNKNOWN(id)" for IDs it does not recognise. The event is still shown then, not dropped.
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case ActionEvent.ACTION_PERFORMED: buf.append("ACTION_PERFORMED"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		buf.append(", command=" + e.getActionCommand());
		buf.append(", when=" + e.getWhen());
		// Modifiers are decoded with the KeyEvent helper because ActionEvent carries the same
		// legacy modifier mask.
		buf.append(", modifiers=" + KeyEvent.getKeyModifiersText(e.getModifiers()));
		return buf.toString();
	}
	
	public static String paramString(AdjustmentEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED: buf.append("ADJUSTMENT_VALUE_CHANGED"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		// The adjustment type is a second code, separate from the ID. Each value maps to its
		// constant name, and any other value prints as UNKNOWN.
		switch (e.getAdjustmentType()) {
			case AdjustmentEvent.UNIT_INCREMENT: buf.append(", type=UNIT_INCREMENT"); break;
			case AdjustmentEvent.UNIT_DECREMENT: buf.append(", type=UNIT_DECREMENT"); break;
			case AdjustmentEvent.BLOCK_DECREMENT: buf.append(", type=BLOCK_DECREMENT"); break;
			case AdjustmentEvent.BLOCK_INCREMENT: buf.append(", type=BLOCK_INCREMENT"); break;
			case AdjustmentEvent.TRACK: buf.append(", type=TRACK"); break;
			default: buf.append(", type=UNKNOWN(" + e.getAdjustmentType() + ")"); break;
		}
		buf.append(", value=" + e.getValue());
		buf.append(", adjusting=" + e.getValueIsAdjusting());
		return buf.toString();
	}
	
	public static String paramString(ComponentEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			// Bounds are read from the component when the string is built, not when the event
			// fired. A later move can make them differ from the event's moment. The null check
			// covers a source that is not a Component.
			case ComponentEvent.COMPONENT_MOVED:
				buf.append("COMPONENT_MOVED");
				if (e.getComponent() != null) {
					Rectangle b = e.getComponent().getBounds();
					buf.append("(" + b.x + ", " + b.y + ", " + b.width + ", " + b.height + ")");
				}
				break;
			case ComponentEvent.COMPONENT_RESIZED:
				buf.append("COMPONENT_RESIZED");
				if (e.getComponent() != null) {
					Rectangle b = e.getComponent().getBounds();
					// Example: a component at (10, 20) sized 300x200 prints "COMPONENT_RESIZED(10,
					// 20, 300, 200)".
					buf.append("(" + b.x + ", " + b.y + ", " + b.width + ", " + b.height + ")");
				}
				break;
			case ComponentEvent.COMPONENT_SHOWN: buf.append("COMPONENT_SHOWN"); break;
			case ComponentEvent.COMPONENT_HIDDEN: buf.append("COMPONENT_HIDDEN"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		return buf.toString();
	}
	
	public static String paramString(ContainerEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case ContainerEvent.COMPONENT_ADDED: buf.append("COMPONENT_ADDED"); break;
			case ContainerEvent.COMPONENT_REMOVED: buf.append("COMPONENT_REMOVED"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		buf.append(", child=" + EventUtilities.toString(e.getChild()));
		return buf.toString();
	}
	
	public static String paramString(FocusEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case FocusEvent.FOCUS_GAINED: buf.append("FOCUS_GAINED"); break;
			case FocusEvent.FOCUS_LOST: buf.append("FOCUS_LOST"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		buf.append(", temporary=" + e.isTemporary());
		// The opposite component, the other side of the focus transfer, may be null.
		// toString(Object) then prints "null".
		buf.append(", opposite=" + EventUtilities.toString(e.getOppositeComponent()));
		return buf.toString();
	}
	
	/**
	 * The change flags are a bit mask, so several names can appear inside one
	 * HIERARCHY_CHANGED(...).
	 */
	public static String paramString(HierarchyEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case HierarchyEvent.HIERARCHY_CHANGED:
				buf.append("HIERARCHY_CHANGED(");
				// sep starts empty so the first flag name has no leading comma. It becomes ", "
				// after each match. PARENT_CHANGED plus SHOWING_CHANGED with a showing component
				// gives "HIERARCHY_CHANGED(PARENT_CHANGED, SHOWING_CHANGED(true))". With no flags
				// set, the result is "HIERARCHY_CHANGED()".
				String sep = "";
				if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
					buf.append(sep + "PARENT_CHANGED");
					sep = ", ";
				}
				if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
					buf.append(sep + "DISPLAYABILITY_CHANGED");
					if (e.getChanged() != null) {
						// The displayable and showing states are read now, not stored in the
						// event.
						buf.append("(" + e.getChanged().isDisplayable() + ")");
					}
					sep = ", ";
				}
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					buf.append(sep + "SHOWING_CHANGED");
					if (e.getChanged() != null) {
						buf.append("(" + e.getChanged().isShowing() + ")");
					}
					sep = ", ";
				}
				buf.append(")");
				break;
			case HierarchyEvent.ANCESTOR_MOVED: buf.append("ANCESTOR_MOVED"); break;
			case HierarchyEvent.ANCESTOR_RESIZED: buf.append("ANCESTOR_RESIZED"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		buf.append(", changed=" + EventUtilities.toString(e.getChanged()));
		buf.append(", changedParent=" + EventUtilities.toString(e.getChangedParent()));
		return buf.toString();
	}
	
	/**
	 * The text splits into a committed part and a still-composed part, printed as two quoted
	 * pieces joined by a literal plus sign.
	 */
	public static String paramString(InputMethodEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED: buf.append("INPUT_METHOD_TEXT_CHANGED"); break;
			case InputMethodEvent.CARET_POSITION_CHANGED: buf.append("CARET_POSITION_CHANGED"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		if (e.getText() != null) {
			buf.append(", text=\"");
			AttributedCharacterIterator text = e.getText();
			// The first loop takes committedCharacterCount characters starting at first(). The
			// second loop picks up where it stopped and reads until DONE. For text "abc" with a
			// count of 1, the output is text="a" + "bc".
			int committedCharacterCount = e.getCommittedCharacterCount();
			char c = text.first();
			while (committedCharacterCount-- > 0) {
				buf.append(c);
				c = text.next();
			}
			buf.append("\" + \"");
			while (c != CharacterIterator.DONE) {
				buf.append(c);
				c = text.next();
			}
			buf.append("\"");
		} else {
			buf.append(", text=null");
		}
		// The committed count is printed again on its own so the split point above can be checked.
		buf.append(", committedCharacterCount=" + e.getCommittedCharacterCount());
		buf.append(", caret=" + e.getCaret());
		buf.append(", visiblePosition=" + e.getVisiblePosition());
		return buf.toString();
	}

	public static String paramString(InvocationEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case InvocationEvent.INVOCATION_DEFAULT: buf.append("INVOCATION_DEFAULT"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		// String concatenation prints a null exception as "null".
		buf.append(", exception=" + e.getException());
		buf.append(", when=" + e.getWhen());
		return buf.toString();
	}
	
	public static String paramString(ItemEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case ItemEvent.ITEM_STATE_CHANGED: buf.append("ITEM_STATE_CHANGED"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		// The item goes through toString(Object): a String item prints as is, and a named
		// Component prints as "ShortName[name=...]".
		buf.append(", item=" + EventUtilities.toString(e.getItem()));
		switch (e.getStateChange()) {
			case ItemEvent.SELECTED: buf.append(", stateChange=SELECTED"); break;
			case ItemEvent.DESELECTED: buf.append(", stateChange=DESELECTED"); break;
			default: buf.append(", stateChange=UNKNOWN(" + e.getStateChange() + ")"); break;
		}
		return buf.toString();
	}
	
	public static String paramString(KeyEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case KeyEvent.KEY_TYPED: buf.append("KEY_TYPED"); break;
			case KeyEvent.KEY_PRESSED: buf.append("KEY_PRESSED"); break;
			case KeyEvent.KEY_RELEASED: buf.append("KEY_RELEASED"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		// KEY_TYPED events carry VK_UNDEFINED as their key code, so keyCode is left out for them
		// instead of printing an unknown key name.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UNDEFINED:
				break;
			default:
				buf.append(", keyCode=" + KeyEvent.getKeyText(e.getKeyCode())); break;
		}
		// Backspace, tab, enter, escape and delete have key codes equal to their character values,
		// so getKeyText turns them into readable names instead of raw control characters.
		switch (e.getKeyChar()) {
			case '\b':		// VK_BACK_SPACE
			case '\t':		// VK_TAB
			case '\n':		// VK_ENTER
			case (char) 27:	// VK_ESCAPE
			case (char) 127:// VK_DELETE
				buf.append(", keyChar=" + KeyEvent.getKeyText(e.getKeyChar()));
				break;
			// Keys with no character, such as a lone Shift press, report CHAR_UNDEFINED, and
			// keyChar is left out.
			case KeyEvent.CHAR_UNDEFINED:
				break;
			default:
				buf.append(", keyChar=" + Character.toString(e.getKeyChar()));
				break;
		}
		// Legacy and extended modifier masks are each printed only when non-zero, which keeps
		// plain key events short.
		if (e.getModifiers() != 0) {
			buf.append(", modifiers=" + KeyEvent.getKeyModifiersText(e.getModifiers()));
		}
		if (e.getModifiersEx() != 0) {
			buf.append(", modifiersEx=" + KeyEvent.getModifiersExText(e.getModifiersEx()));
		}
		switch (e.getKeyLocation()) {
			case KeyEvent.KEY_LOCATION_UNKNOWN: buf.append(", keyLocation=KEY_LOCATION_UNKNOWN"); break;
			case KeyEvent.KEY_LOCATION_STANDARD: buf.append(", keyLocation=KEY_LOCATION_STANDARD"); break;
			case KeyEvent.KEY_LOCATION_LEFT: buf.append(", keyLocation=KEY_LOCATION_LEFT"); break;
			case KeyEvent.KEY_LOCATION_RIGHT: buf.append(", keyLocation=KEY_LOCATION_RIGHT"); break;
			case KeyEvent.KEY_LOCATION_NUMPAD: buf.append(", keyLocation=KEY_LOCATION_NUMPAD"); break;
			default: buf.append(", keyLocation=UNKNOWN(" + e.getKeyLocation() + ")"); break;
		}
		buf.append(", actionKey=" + e.isActionKey());
		return buf.toString();
	}
	
	/**
	 * x and y are relative to the source component. Button 0 means no button changed state, as in
	 * a move or drag without a press.
	 */
	public static String paramString(MouseEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case MouseEvent.MOUSE_CLICKED: buf.append("MOUSE_CLICKED"); break;
			case MouseEvent.MOUSE_PRESSED: buf.append("MOUSE_PRESSED"); break;
			case MouseEvent.MOUSE_RELEASED: buf.append("MOUSE_RELEASED"); break;
			case MouseEvent.MOUSE_MOVED: buf.append("MOUSE_MOVED"); break;
			case MouseEvent.MOUSE_ENTERED: buf.append("MOUSE_ENTERED"); break;
			case MouseEvent.MOUSE_EXITED: buf.append("MOUSE_EXITED"); break;
			case MouseEvent.MOUSE_DRAGGED: buf.append("MOUSE_DRAGGED"); break;
			case MouseEvent.MOUSE_WHEEL: buf.append("MOUSE_WHEEL"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		buf.append(", x=" + e.getX());
		buf.append(", y=" + e.getY());
		buf.append(", button=" + e.getButton());
		// Legacy mouse modifiers and extended modifiers use different decoders. Each appears only
		// when its mask is non-zero.
		if (e.getModifiers() != 0) {
			buf.append(", modifiers=" + MouseEvent.getMouseModifiersText(e.getModifiers()));
		}
		if (e.getModifiersEx() != 0) {
			buf.append(", modifiersEx=" + InputEvent.getModifiersExText(e.getModifiersEx()));
		}
		buf.append(", clickCount=" + e.getClickCount());
		buf.append(", popupTrigger=" + e.isPopupTrigger());
		return buf.toString();
	}
	
	public static String paramString(MouseWheelEvent e) {
		// The cast chooses the MouseEvent overload. Without it, overload resolution would call
		// this method again and recurse without end.
		StringBuffer buf = new StringBuffer(paramString((MouseEvent) e));
		switch (e.getScrollType()) {
			case MouseWheelEvent.WHEEL_UNIT_SCROLL: buf.append(", scrollType=WHEEL_UNIT_SCROLL"); break;
			case MouseWheelEvent.WHEEL_BLOCK_SCROLL: buf.append(", scrollType=WHEEL_BLOCK_SCROLL"); break;
			default: buf.append(", scrollType=UNKNOWN(" + e.getScrollType() + ")"); break;
		}
		// Wheel fields follow the full mouse text, so a wheel event reads like a mouse event with
		// three extra fields.
		buf.append(", scrollAmount=" + e.getScrollAmount());
		buf.append(", wheelRotation=" + e.getWheelRotation());
		return buf.toString();
	}

	public static String paramString(PaintEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case PaintEvent.PAINT: buf.append("PAINT"); break;
			case PaintEvent.UPDATE: buf.append("UPDATE"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		// The update rectangle goes through toString(Object) and matches its Rectangle branch,
		// giving x, y, width and height.
		buf.append(", updateRect=" + EventUtilities.toString(e.getUpdateRect()));
		return buf.toString();
	}
	
	/**
	 * A text event carries no detail beyond its ID, so only the ID name is returned.
	 */
	public static String paramString(TextEvent e) {
		String str;
		switch (e.getID()) {
			case TextEvent.TEXT_VALUE_CHANGED: str = "TEXT_VALUE_CHANGED"; break;
			default: str =  "UNKNOWN(" + e.getID() + ")"; break;
		}
		return str;
	}

	public static String paramString(WindowEvent e) {
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case WindowEvent.WINDOW_OPENED: buf.append("WINDOW_OPENED"); break;
			case WindowEvent.WINDOW_CLOSING: buf.append("WINDOW_CLOSING"); break;
			case WindowEvent.WINDOW_CLOSED: buf.append("WINDOW_CLOSED"); break;
			case WindowEvent.WINDOW_ICONIFIED: buf.append("WINDOW_ICONIFIED"); break;
			case WindowEvent.WINDOW_DEICONIFIED: buf.append("WINDOW_DEICONIFIED"); break;
			case WindowEvent.WINDOW_ACTIVATED: buf.append("WINDOW_ACTIVATED"); break;
			case WindowEvent.WINDOW_DEACTIVATED: buf.append("WINDOW_DEACTIVATED"); break;
			case WindowEvent.WINDOW_GAINED_FOCUS: buf.append("WINDOW_GAINED_FOCUS"); break;
			case WindowEvent.WINDOW_LOST_FOCUS: buf.append("WINDOW_LOST_FOCUS"); break;
			case WindowEvent.WINDOW_STATE_CHANGED: buf.append("WINDOW_STATE_CHANGED"); break;
			default: buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		// The opposite window is a Component, so a named window prints its name. A missing one
		// prints "null".
		buf.append(", opposite=" + toString(e.getOppositeWindow()));
		// Old and new states are raw integer bit masks and are not decoded into names.
		buf.append(", oldState=" + ((WindowEvent) e).getOldState());
		buf.append(", newState=" + ((WindowEvent) e).getNewState());
		return buf.toString();
	}
	
	//
	// javax.swing.event
	//
	
	public static String paramString(AncestorEvent e) {
		// Ancestor and ancestor parent go through toString(Object) and print "null" when absent.
		StringBuffer buf = new StringBuffer();
		switch (e.getID()) {
			case AncestorEvent.ANCESTOR_ADDED:		buf.append("ANCESTOR_ADDED"); break;
			case AncestorEvent.ANCESTOR_REMOVED:	buf.append("ANCESTOR_REMOVED"); break;
			case AncestorEvent.ANCESTOR_MOVED:		buf.append("ANCESTOR_MOVED"); break;
			default:								buf.append("UNKNOWN(" + e.getID() + ")"); break;
		}
		buf.append(", ancestor=" + toString(e.getAncestor()));
		buf.append(", ancestorParent=" + toString(e.getAncestorParent()));
		return buf.toString();
	}
	
	/**
	 * Only the ID is decoded here. The frame is shown by the caller's "on source" part.
	 */
	public static String paramString(InternalFrameEvent e) {
		String str;
		switch (e.getID()) {
			case InternalFrameEvent.INTERNAL_FRAME_OPENED:		str = "INTERNAL_FRAME_OPENED"; break;
			case InternalFrameEvent.INTERNAL_FRAME_CLOSING:		str = "INTERNAL_FRAME_CLOSING"; break;
			case InternalFrameEvent.INTERNAL_FRAME_CLOSED:		str = "INTERNAL_FRAME_CLOSED"; break;
			case InternalFrameEvent.INTERNAL_FRAME_ICONIFIED:	str = "INTERNAL_FRAME_ICONIFIED"; break;
			case InternalFrameEvent.INTERNAL_FRAME_DEICONIFIED:	str = "INTERNAL_FRAME_DEICONIFIED"; break;
			case InternalFrameEvent.INTERNAL_FRAME_ACTIVATED:	str = "INTERNAL_FRAME_ACTIVATED"; break;
			case InternalFrameEvent.INTERNAL_FRAME_DEACTIVATED:	str = "INTERNAL_FRAME_DEACTIVATED"; break;
			default:											str = "UNKNOWN(" + e.getID() + ")"; break;
		}
		return str;
	}
	
	public static String paramString(MenuDragMouseEvent e) {
		// The MouseEvent cast avoids calling this overload again. The path array prints through
		// Arrays.toString, which uses each element's own toString, not toString(Object).
		StringBuffer buf = new StringBuffer(paramString((MouseEvent) e));
		buf.append(", path=" + Arrays.toString(e.getPath()));
		buf.append(", menuSelectionManager=" + toString(e.getMenuSelectionManager()));
		return buf.toString();
	}
	
	public static String paramString(MenuKeyEvent e) {
		// As with the drag event, the KeyEvent cast reuses the key formatting and stops this
		// method from calling itself.
		StringBuffer buf = new StringBuffer(paramString((KeyEvent) e));
		buf.append(", path=" + Arrays.toString(e.getPath()));
		buf.append(", menuSelectionManager=" + toString(e.getMenuSelectionManager()));
		return buf.toString();
	}
	
	//
	// javax.swing.event
	//
	
	public static String toString(CaretEvent e) {
		// CaretEvent does not extend AWTEvent and is formatted directly. dot is the caret position
		// and mark the other end of the selection, so equal values mean nothing is selected.
		return shortClassName(e) + "["
				+ "dot=" + e.getDot() + ", "
				+ "mark=" +e.getMark() + "]"
				+ " on " + toString(e.getSource());
	}
	
	/**
	 * A ChangeEvent carries only its source, so nothing goes between brackets.
	 */
	public static String toString(ChangeEvent e) {
		return shortClassName(e) + " on " + toString(e.getSource());
	}
	
	/**
	 * A DocumentEvent has no event source, so the document takes its place after "on". The type
	 * prints as INSERT, REMOVE or CHANGE through its own toString.
	 */
	public static String toString(DocumentEvent e) {
		StringBuffer buf = new StringBuffer(shortClassName(e) + "[");
		buf.append(e.getType());
		buf.append(", offset=" + e.getOffset());
		buf.append(", length=" + e.getLength());
		buf.append("] on " + EventUtilities.toString(e.getDocument()));
		return buf.toString();
	}
	
	/**
	 * A null URL prints "null". The source element has no case in toString(Object) and shows as
	 * class@hash.
	 */
	public static String toString(HyperlinkEvent e) {
		StringBuffer buf = new StringBuffer(shortClassName(e) + "[");
		buf.append(e.getEventType());
		buf.append(", url=" + e.getURL());
		buf.append(", description=" + e.getDescription());
		buf.append(", sourceElement=" + toString(e.getSourceElement()));
		buf.append("] on " + EventUtilities.toString(e.getSource()));
		return buf.toString();
	}
	
	/**
	 * index0 and index1 are printed as given, with no ordering applied.
	 */
	public static String toString(ListDataEvent e) {
		StringBuffer buf = new StringBuffer(shortClassName(e) + "[");
		switch (e.getType()) {
			case ListDataEvent.CONTENTS_CHANGED:
				buf.append("CONTENTS_CHANGED");
				break;
			case ListDataEvent.INTERVAL_ADDED:
				buf.append("INTERVAL_ADDED");
				break;
			case ListDataEvent.INTERVAL_REMOVED:
				buf.append("INTERVAL_REMOVED");
				break;
			default:
				buf.append("UNKNOWN(" + e.getType() + ")");
				break;
		}
		buf.append(", index0=" + e.getIndex0());
		buf.append(", index1=" + e.getIndex1());
		buf.append("] on " + EventUtilities.toString(e.getSource()));
		return buf.toString();
	}
	
	/**
	 * firstIndex and lastIndex bound the rows whose selection may have changed. adjusting is true
	 * while a drag is still in progress.
	 */
	public static String toString(ListSelectionEvent e) {
		return shortClassName(e) + "["
				+ "firstIndex=" + e.getFirstIndex() + ", "
				+ "lastIndex=" + e.getLastIndex() + ", "
				+ "adjusting=" + e.getValueIsAdjusting() + "]"
				+ " on " + toString(e.getSource());
	}
	
	/**
	 * Menu events carry only their source.
	 */
	public static String toString(MenuEvent e) {
		return shortClassName(e) + " on " + toString(e.getSource());
	}
	
	/**
	 * Popup menu events carry only their source.
	 */
	public static String toString(PopupMenuEvent e) {
		return shortClassName(e) + " on " + toString(e.getSource());
	}

	/**
	 * Both indices are printed raw, so a moved column shows where it came from and where it went.
	 */
	public static String toString(TableColumnModelEvent e) {
		return shortClassName(e) + "["
				+ "fromIndex=" + e.getFromIndex() +", "
				+ "toIndex=" + e.getToIndex() + "]"
				+ " on " + toString(e.getSource());
	}
	
	/**
	 * Both special row and column values are named instead of printed as numbers. An event built
	 * from the table model alone, as fireTableDataChanged does, prints "UPDATE, firstRow=0,
	 * lastRow=2147483647, column=ALL_COLUMNS".
	 */
	public static String toString(TableModelEvent e) {
		StringBuffer buf = new StringBuffer(shortClassName(e) + "[");
		switch (e.getType()) {
			case TableModelEvent.DELETE:
				buf.append("DELETE");
				break;
			case TableModelEvent.UPDATE:
				buf.append("UPDATE");
				break;
			case TableModelEvent.INSERT:
				buf.append("INSERT");
				break;
			default:
				buf.append("UNKNOWN(" + e.getType() + ")");
				break;
		}
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			buf.append(", firstRow=HEADER_ROW");
		} else {
			buf.append(", firstRow=" + e.getFirstRow());
		}
		if (e.getLastRow() == TableModelEvent.HEADER_ROW) {
			buf.append(", lastRow=HEADER_ROW");
		} else {
			buf.append(", lastRow=" + e.getLastRow());
		}
		if (e.getColumn() == TableModelEvent.ALL_COLUMNS) {
			buf.append(", column=ALL_COLUMNS");
		} else {
			buf.append(", column=" + e.getColumn());
		}
		buf.append("] on " + EventUtilities.toString(e.getSource()));
		return buf.toString();
	}
	
	/**
	 * The TreePath prints through its own toString, which lists its nodes in brackets.
	 */
	public static String toString(TreeExpansionEvent e) {
		return shortClassName(e) + "["
				+ "path=" + e.getPath() + "]"
				+ " on " + toString(e.getSource());
	}
	
	/**
	 * Arrays.toString returns "null" for a null array, so events without child indices or children
	 * still format.
	 */
	public static String toString(TreeModelEvent e) {
		return shortClassName(e) + "["
					+ "path=" + Arrays.toString(e.getPath()) + ", "
					+ "childIndices=" + Arrays.toString(e.getChildIndices()) + ", "
					+ "children=" + Arrays.toString(e.getChildren()) + "]"
				+ " on " + toString(e.getSource());
	}
	
	/**
	 * The lead selection paths may be null, and concatenation prints them as "null".
	 */
	public static String toString(TreeSelectionEvent e) {
		return shortClassName(e) + "["
				+ "paths=" + Arrays.toString(e.getPaths()) + ", "
				+ "oldLeadSelectionPath=" + e.getOldLeadSelectionPath() + ", "
				+ "newLeadSelectionPath=" + e.getNewLeadSelectionPath() + "]"
				+ " on " +EventUtilities.toString(e.getSource());
	}
	
	/**
	 * The edit has no case in toString(Object), so it prints as short class name plus hash.
	 */
	public static String toString(UndoableEditEvent e) {
		return shortClassName(e) + "["
				+ "edit=" + EventUtilities.toString(e.getEdit()) + "]"
				+ " on " + EventUtilities.toString(e.getSource());
	}

}
