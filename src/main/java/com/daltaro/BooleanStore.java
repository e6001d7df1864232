/*
 * Keeps boolean flags in a static in-memory map reached through one lazily created instance;
 * lookups fall back to a caller-supplied default.
 */
package com.daltaro;

import java.util.HashMap;

public class BooleanStore
{
	private static BooleanStore instance = null;
	private static HashMap<String, Boolean> values = new HashMap<String, Boolean>();
	private BooleanStore()
	{
		// Do nothing
	}
	 
	public static BooleanStore getInstance()
	{
		if(instance == null)
		{
			instance = new BooleanStore();
		}
		return instance;
	}
	
	public boolean getBoolean(String key, boolean defaultValue)
	{
		boolean result = defaultValue;
		// A miss stores the default, so a later call that passes a different default still gets
		// the first one.
		if(values.containsKey(key))
		{
			result = values.get(key).booleanValue();
		}
		else
		{
			putBoolean(key, defaultValue);
		}
		return result;
	}
	
	public void putBoolean(String key, boolean value)
	{
		values.put(key, value);
	}
}
