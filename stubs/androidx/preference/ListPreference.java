/*
 * A stand-in for androidx.preference.ListPreference, for the reason given in Preference.java:
 * the real AAR needs resources and an appcompat chain that ProfileHelper.provideSummary does
 * not use.
 */
package androidx.preference;

import android.content.Context;

/**
 * A preference whose value is picked from a list.
 */
public class ListPreference extends Preference {
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;

    public ListPreference(Context context) {
        super(context);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The shown entry whose value is selected, or null when no value or entry matches. */
    public CharSequence getEntry() {
        if (value == null || entryValues == null || entries == null) return null;
        // Returns the first match; the real class searches from the last.
        for (int i = 0; i < entryValues.length && i < entries.length; i++) {
            if (value.contentEquals(entryValues[i])) return entries[i];
        }
        return null;
    }
}
