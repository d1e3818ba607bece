/*
 * Holds the maximum hit count as a bound bean property backed by Preferences. The value is read
 * once in the constructor, with a default of 10, and written back on every set.
 */
package de.dortaren.sf.framework.model;

import com.jgoodies.binding.beans.Model;

import java.util.prefs.Preferences;

public class SeloSettings extends Model
{
	private static final long serialVersionUID = 341495693418064768L;

	public final static String PROPERTYNAME_MAX_HIT_COUNT = "maxHitCount";

	private Preferences preferences;
	private int maxHitCount;

	public SeloSettings(Preferences preferences)
	{
		if (preferences == null)
			throw new NullPointerException("preferences must not be null");

		this.preferences = preferences;
		// Uses the same key that setMaxHitCount writes, so a value stored earlier is picked up
		// here.
		maxHitCount = preferences.getInt("seloSettings.maxHitCount", 10);
	}

	public Preferences getPreferences()
	{
		return preferences;
	}

	public void setMaxHitCount(int maxHitCount)
	{
		// The old value is captured before the field changes so that the change event carries both
		// values; the preference is written even when the value is unchanged.
		int oldMaxHitCount = getMaxHitCount();
		this.maxHitCount = maxHitCount;
		firePropertyChange(PROPERTYNAME_MAX_HIT_COUNT, oldMaxHitCount, maxHitCount);
		preferences.putInt("seloSettings.maxHitCount", maxHitCount);
	}

	public int getMaxHitCount()
	{
		return maxHitCount;
	}
}
