/*
 * Same single-method shape as SummaryProvider, called as summarize.
 */
package unnamed;

import androidx.preference.Preference;

/**
 * Gives the summary line shown under a preference.
 */
public interface SummarySource {
    CharSequence summarize(Preference preference);
}
