/*
 * A stand-in for androidx.preference.EditTextPreference, for the reason given in
 * Preference.java: the real AAR needs resources and an appcompat chain that
 * TripNotifier.summarize does not use.
 */
package androidx.preference;

import android.content.Context;

/**
 * A preference whose value is typed in as text.
 */
public class EditTextPreference extends Preference {
    private String text;

    public EditTextPreference(Context context) {
        super(context);
    }

    /**
     * Just stores it; the real setText also persists it.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
