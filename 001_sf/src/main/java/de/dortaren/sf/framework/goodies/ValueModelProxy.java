/*
 * Wraps a ValueModel, passing reads, writes and listener registration through to it, and records
 * each listener it registers so that release() can detach all of them from the subject at once.
 * After release() the subject is null, so setValue does nothing, getValue returns null, and adding
 * or removing listeners is ignored.
 */
package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValueModelProxy implements ValueModel
{
	private ValueModel subject;
	/**
	 * Listeners registered through this proxy; a listener added twice is recorded twice, and each
	 * remove takes out only one entry.
	 */
	private List listeners;

	/**
	 * Constructor.
	 * 
	 * @param subject value model to wrap
	 */
	public ValueModelProxy(ValueModel subject)
	{
		super();
		if (subject == null)
		{
			throw new NullPointerException("subject must not be null");
		}
		this.subject = subject;
		listeners = new ArrayList();
	}

	/**
	 * Returns the wrapped value model.
	 * 
	 * @return wrapped value model.
	 */
	public ValueModel getSubject()
	{
		return subject;
	}

	/**
	 * @see com.jgoodies.binding.value.ValueModel#setValue(java.lang.Object)
	 */
	public void setValue(Object value)
	{
		if (subject != null)
		{
			subject.setValue(value);
		}
	}

	/**
	 * @see com.jgoodies.binding.value.ValueModel#getValue()
	 */
	public Object getValue()
	{
		if (subject != null)
		{
			return subject.getValue();
		}
		else
		{
			return null;
		}
	}

	/**
	 * @see com.jgoodies.binding.value.ValueModel#addValueChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addValueChangeListener(PropertyChangeListener listener)
	{
		if (subject != null)
		{
			subject.addValueChangeListener(listener);
			// Recorded only after the subject call returns, so release() detaches only listeners
			// the subject accepted.
			listeners.add(listener);
		}
	}

	/**
	 * @see com.jgoodies.binding.value.ValueModel#removeValueChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removeValueChangeListener(PropertyChangeListener listener)
	{
		if (subject != null)
		{
			subject.removeValueChangeListener(listener);
			listeners.remove(listener);
		}
	}

	/**
	 * Releases the wrapped value model.
	 */
	public void release()
	{
		if (subject != null)
		{
			Iterator iter = listeners.iterator();
			while (iter.hasNext())
			{
				subject.removeValueChangeListener((PropertyChangeListener)iter
						.next());
			}
			// Clearing both fields turns later calls into no-ops and makes a second release() do
			// nothing.
			subject = null;
			listeners = null;
		}
	}
}
