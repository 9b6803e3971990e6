/*
 * A stand-in for androidx.preference.Preference. The served androidx.preference artifact is an
 * AAR that needs its own resources and its appcompat chain linked, which outgrows the two
 * callers here (TripNotifier.summarize, ProfileHelper.provideSummary); they need only the
 * preference's context and its value.
 */
package androidx.preference;

import android.content.Context;

/**
 * A settings entry shown in a preference screen.
 */
public class Preference {
    /**
     * Only the context is kept, unlike the real class.
     */
    private final Context context;

    public Preference(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
