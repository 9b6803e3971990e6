/*
 * Holds a major.minor.patch version with an optional pre-release tag. Ordering compares a
 * BigInteger built lazily for each instance. equals and hashCode use only the three numbers, so
 * two versions that differ only in their pre-release tag are equal.
 */
package unnamed;

import java.math.BigInteger;

public final class Version implements Comparable<Version> {
    private static final Version LAST_PRE_REL = new Version(0, 0, 0, "");
    public static final Version MIN_VERSION = new Version(0, 1, 0, "");
    private static final Version FIRST_POST_REL = new Version(1, 0, 0, "");

    public final int major;
    public final int minor;
    public final int patch;

    public final String preRelease;

    /**
     * The value is computed on the first compareTo that needs it and then kept.
     */
    public final Lazy comparableValue = new Lazy(new LazyInitializer(4, this));

    public Version(int major, int minor, int patch, String preRelease) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
    }

    @Override
    public final int compareTo(Version other) {
        BigInteger oursAsInt = (BigInteger) this.comparableValue.get();
        BigInteger otherAsInt = (BigInteger) other.comparableValue.get();
        return oursAsInt.compareTo(otherAsInt);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || obj instanceof Version && this.major == ((Version) obj).major && this.minor == ((Version) obj).minor && this.patch == ((Version) obj).patch;
    }

    @Override
    public final int hashCode() {
        int hashCode = 17;
        hashCode = hashCode * 31 + this.major;
        hashCode = hashCode * 31 + this.minor;
        hashCode = hashCode * 31 + this.patch;
        return hashCode;
    }

    @Override
    public final String toString() {
        String preReleaseString = "";
        // For example, 1.2.3 with the tag rc1 prints as 1.2.3-rc1, while an empty tag adds
        // nothing.
        if (!TextUtil.isEmpty(this.preRelease)) {
            preReleaseString = "-" + this.preRelease;
        }

        return this.major + "." + this.minor + "." + this.patch + preReleaseString;
    }
}
