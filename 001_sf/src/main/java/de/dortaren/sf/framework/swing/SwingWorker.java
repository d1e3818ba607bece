package de.dortaren.sf.framework.swing;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} on a background thread, then {@link #finished()} on the event
 * dispatch thread. {@link #get()} returns the value that construct() returned.
 */
public abstract class SwingWorker
{
	private volatile Object value;

	private volatile Thread thread;

	/**
	 * Computes the value on the background thread. Exceptions should be caught and returned as
	 * the value.
	 */
	public abstract Object construct();

	/** Called on the event dispatch thread after construct() has returned. */
	public void finished()
	{
	}

	/** Returns the value of construct(), waiting for the background thread if it still runs. */
	public Object get()
	{
		Thread t = thread;
		if(t != null && t != Thread.currentThread())
		{
			try
			{
				t.join();
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}

	/** Starts the background thread. */
	public void start()
	{
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					value = construct();
				}
				finally
				{
					thread = null;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							finished();
						}
					});
				}
			}
		}, "SwingWorker");
		thread.start();
	}
}
