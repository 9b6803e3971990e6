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
    public ListPreference(Context context) {
        super(context);
    }
}
