/*
 * Base for typed preference stores. putValue writes any value as its String.valueOf text, and the
 * getters parse that text back, falling back to the given default, zero or false when the key is
 * missing.
 */
package vc908.stickerfactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps every value as a string in the default {@link SharedPreferences}.
 */
abstract class PreferenceStore {
	private SharedPreferences prefs;

	protected PreferenceStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	protected int getInt(String name, int orDef) {
		final String value = getString(name);
		// A stored text that is not an integer, for example "true", makes Integer.valueOf throw
		// NumberFormatException instead of returning orDef.
		return value != null ? Integer.valueOf(value) : orDef;
	}

	protected String getString(String name) {
		return prefs.getString(name, null);
	}

	/**
	 * Writes asynchronously through apply. A null value is stored as the text "null", which getInt
	 * and getLong cannot parse back.
	 */
	protected <T> void putValue(String name, T value) {
		prefs.edit()
				.putString(name, String.valueOf(value))
				.apply();
	}

	protected boolean getBoolean(String name, boolean orDef) {
		final String value = getString(name);
		// Boolean.valueOf never throws: any text other than "true" (case ignored) reads as false,
		// not as orDef.
		return value != null ? Boolean.valueOf(value) : orDef;
	}

	protected int getIntOrZero(String name) {
		return getInt(name, 0);
	}

	protected long getLong(String name) {
		final String value = getString(name);
		return value == null ? 0 : Long.valueOf(value);
	}

	protected boolean getBooleanOrFalse(String name) {
		return getBoolean(name, false);
	}

	protected void remove(String name) {
		prefs.edit()
				.remove(name)
				.apply();
	}
}
