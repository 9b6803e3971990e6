/*
 * Builds small zip files as APKs in a temporary folder and points the application's sourceDir and
 * splitSourceDirs at them to test TripNotifier.findNativeLib. The search walks the APKs in order,
 * base before splits, and the ABIs in the order of the given array within each APK. A hit comes
 * back as MethodCallData whose method slot holds the opened ZipFile and whose arguments slot holds
 * the entry, and the caller must close the ZipFile. closeQuietly is tested on its own.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeLibLookupTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry gets one byte of content; only the entry names matter to the lookup.
     */
    private String apk(String name, String... entries) throws IOException {
        File f = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                out.write(1);
            }
        }
        return f.getPath();
    }

    /** The base APK goes before its split; within an APK the first listed ABI wins. */
    @Test
    public void findsLibraryInApkAndAbiOrder() throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        ApplicationInfo info = ctx.getApplicationInfo();
        // The base lists x86_64 before arm64-v8a, but the abis array decides, so arm64-v8a wins in
        // the base even though armeabi-v7a is first and present only in the split.
        info.sourceDir = apk("base.apk", "lib/x86_64/libfoo.so", "lib/arm64-v8a/libfoo.so");
        String split = apk("split.apk", "lib/armeabi-v7a/libfoo.so", "lib/armeabi-v7a/libbar.so");
        info.splitSourceDirs = new String[]{split};
        String[] abis = {"armeabi-v7a", "arm64-v8a", "x86_64"};
        List<String> traced = new ArrayList<>();
        MethodCallData found = TripNotifier.findNativeLib(ctx, abis, "libfoo.so", (f, a) -> traced.add(String.format(f, a)));
        assertEquals(info.sourceDir, ((ZipFile) found.method).getName());
        assertEquals("lib/arm64-v8a/libfoo.so", ((ZipEntry) found.arguments).getName());
        // The first trace line is the first probe, armeabi-v7a in the base APK, which misses there
        // before arm64-v8a is tried.
        assertEquals("Looking for lib/armeabi-v7a/libfoo.so in APK " + info.sourceDir + "...", traced.get(0));
        ((ZipFile) found.method).close();
        // libbar exists only in the split, so the split's ZipFile is returned.
        found = TripNotifier.findNativeLib(ctx, abis, "libbar.so", (f, a) -> { });
        assertEquals(split, ((ZipFile) found.method).getName());
        ((ZipFile) found.method).close();
        // Null when no APK holds the library under any listed ABI.
        assertNull(TripNotifier.findNativeLib(ctx, abis, "libnone.so", (f, a) -> { }));
        // Compared as sets because only which ABIs hold libfoo is checked, not their order.
        assertEquals(new HashSet<>(Arrays.asList(abis)), new HashSet<>(Arrays.asList(TripNotifier.findAbis(ctx, "libfoo.so"))));
    }

    @Test
    public void closeQuietlySwallowsOnlyIoErrors() {
        // Null is accepted and an IOException from close is swallowed, while an unchecked
        // exception still propagates.
        TripNotifier.closeQuietly(null);
        TripNotifier.closeQuietly(() -> { throw new IOException(); });
        assertThrows(IllegalStateException.class, () -> TripNotifier.closeQuietly(() -> { throw new IllegalStateException(); }));
    }
}
