/*
 * Unit checks for small value types: how Version orders, prints and compares for equality, how
 * ReflectiveFunctionReference defines equality and hashing, insets passing through the builder,
 * TripNotifier.copyBytes by kind, and the shared template constants of the key managers.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallTypesTest {
    @Test
    public void versionsOrderByNumbersAndPrint() {
        Version beta = new Version(1, 2, 3, "beta");
        // The suffix follows a dash only when it is non-empty.
        assertEquals("1.2.3-beta", beta.toString());
        assertEquals("1.10.0", new Version(1, 10, 0, "").toString());
        // Parts compare as numbers, so minor 2 is below minor 10 although "10" sorts first as
        // text.
        assertTrue(beta.compareTo(new Version(1, 10, 0, "")) < 0);
        assertTrue(new Version(1, 2, 99, "").compareTo(new Version(1, 3, 0, "")) < 0);
        assertTrue(new Version(1, 99, 0, null).compareTo(new Version(2, 0, 0, "")) < 0);
        Version plain = new Version(1, 2, 3, null);
        // compareTo, equals and hashCode all ignore the suffix, so 1.2.3-beta equals 1.2.3 with a
        // null suffix.
        assertEquals(0, beta.compareTo(plain));
        assertEquals(plain, beta);
        assertEquals(plain.hashCode(), beta.hashCode());
    }

    private ReflectiveFunctionReference ref(Object receiver, String name) {
        // Every reference has arity 2, owner String.class and signature f(II)V; only the receiver
        // and name vary.
        return new ReflectiveFunctionReference(2, receiver, String.class, name, "f(II)V", 1) { };
    }

    @Test
    public void referencesCompareByOwnerNameSignatureAndReceiver() {
        ReflectiveFunctionReference trim = ref(Unbound.NO_RECEIVER, "trim"), init = ref(Unbound.NO_RECEIVER, "<init>");
        assertEquals(trim, ref(Unbound.NO_RECEIVER, "trim"));
        // hashCode leaves out the receiver while equals does not, so these hash alike yet are
        // unequal.
        assertEquals(trim.hashCode(), ref("x", "trim").hashCode());
        assertNotEquals(trim, ref("x", "trim"));
        assertNotEquals(trim, init);
        assertNotEquals(trim.hashCode(), init.hashCode());
        assertEquals(2, trim.getArity());
        assertEquals("function trim (Kotlin reflection is not available)", trim.toString());
        // The name <init> prints as constructor without a name; other names print after the word
        // function.
        assertEquals("constructor (Kotlin reflection is not available)", init.toString());
    }

    @Test
    public void insetsBuild() {
        WindowInsetsBuilderImpl builder = new WindowInsetsBuilderImpl();
        builder.setSystemWindowInsets(new Insets(1, 2, 3, 4));
        builder.setStableInsets(new Insets(5, 6, 7, 8));
        WindowInsetsCompat built = builder.build();
        // Both kinds of insets reach the built platform insets unchanged, in left, top, right,
        // bottom order.
        assertEquals(android.graphics.Insets.of(1, 2, 3, 4), built.impl.insets.getSystemWindowInsets());
        assertEquals(android.graphics.Insets.of(5, 6, 7, 8), built.impl.insets.getStableInsets());
    }

    @Test
    public void copyBytesPadsOnlyForKinds19And20() {
        byte[] src = {1, 2, 3};
        // An exact copy of 2 bytes from offset 1 gives {2, 3}.
        assertArrayEquals(new byte[]{2, 3}, TripNotifier.VARIANT_0.copyBytes(src, 1, 2));
        // Kind 19 pads past the end with zeros: 2 bytes from offset 2 of a 3-byte array gives {3,
        // 0}, while kind 21 throws instead.
        assertArrayEquals(new byte[]{3, 0}, new TripNotifier(19).copyBytes(src, 2, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> new TripNotifier(21).copyBytes(src, 2, 2));
    }

    @Test
    public void aeadConstantsShareTheXChaChaTemplate() {
        assertEquals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key", AeadKeyConstants.aeadKeyManager.template.typeUrl);
        // The AEAD manager and the key parser share one template object, not just equal ones.
        assertSame(AeadKeyConstants.aeadKeyManager.template, AeadKeyConstants.keyParser.template);
        assertSame(PrivateKeyPrimitive.class, AeadKeyConstants.privateKeyManager.primitiveClass);
        assertSame(PublicKeyPrimitive.class, AeadKeyConstants.publicKeyManager.primitiveClass);
    }
}
