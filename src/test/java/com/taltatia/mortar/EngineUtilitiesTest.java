package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineUtilitiesTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the engine hands over: three characters, then Base64 of "x;needed;shown;text". */
    private static String concealed(int needed, int shown, String text)
    {
        // NO_WRAP keeps the Base64 on one line with no trailing newline.
        return "abc" + Base64.encodeToString(("x;" + needed + ";" + shown + ";" + text).getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void clipboardSetTextPutsThePrimaryClip()
    {
        Clipboard.SetText("code 42");

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void getKeyToastsOnlyOnTheConfiguredCallAndOnlyAsOftenAsAllowed()
    {
        // needed 2 makes the second call show the toast, and shown 1 lets it show only once over
        // three calls.
        String data = concealed(2, 1, "first message");
        Mortar.getKey(context, data);
        assertEquals(0, ShadowToast.shownToastCount());

        Mortar.getKey(context, data);
        assertEquals("first message", ShadowToast.getTextOfLatestToast());

        Mortar.getKey(context, data);
        assertEquals(1, ShadowToast.shownToastCount());
        // Preferences file "t" keeps k and g across calls; after three calls k is 2 and g is 1.
        assertEquals(2, context.getSharedPreferences("t", 0).getInt("k", 0));
        assertEquals(1, context.getSharedPreferences("t", 0).getInt("g", 0));
    }

    @Test
    public void startCountsLaunchesAndToastsOnTheConfiguredLaunch()
    {
        // needed 1 toasts on the first launch, and shown 2 allows two toasts over three launches.
        String data = concealed(1, 2, "second message");
        Application.Start(context, data);
        assertEquals("second message", ShadowToast.getTextOfLatestToast());

        Application.Start(context, data);
        Application.Start(context, data);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void integrityChecksReturnTheirResult()
    {
        // Under the test runtime the library check fails and no installer is reported.
        CheckingHack.Result result = CheckingHack.checkIntegrity("libmortar.so");

        assertNotNull(result);
        assertFalse(result.isEmulator);
        assertFalse(result.isNativeLibsOk);
        assertEquals(CheckingHack.checkDebuggable(context), result.isDebuggable);
        assertNull(result.installer);
    }

    @Test
    public void nativeLibraryDigestMustMatchTheManifestEntryOfTheAbi() throws Exception
    {
        // The entry path holds the ABI read from ro.product.cpu.abi, the same property the check
        // reads, so it is looked up under this name.
        String abi = ReflectionHelpers.callStaticMethod(Class.forName("android.os.SystemProperties"), "get",
                ReflectionHelpers.ClassParameter.from(String.class, "ro.product.cpu.abi"));
        byte[] digest = MessageDigest.getInstance("SHA1").digest("library".getBytes());
        Manifest manifest = new Manifest();
        Attributes entry = new Attributes();
        // Stored as Base64 without wrapping, the form a JAR manifest's SHA1-Digest attribute
        // takes.
        entry.putValue("SHA1-Digest", Base64.encodeToString(digest, Base64.NO_WRAP));
        manifest.getEntries().put("lib/" + abi + "/libmortar.so", entry);

        assertTrue(CheckingHack.ValidateNativeLibs(manifest, digest, "libmortar.so"));
        // A digest that does not match, or a library with no entry for this ABI, both fail.
        assertFalse(CheckingHack.ValidateNativeLibs(manifest, MessageDigest.getInstance("SHA1").digest("other".getBytes()), "libmortar.so"));
        assertFalse(CheckingHack.ValidateNativeLibs(manifest, digest, "libother.so"));
    }

    @Test
    public void calabashBackdoorReachesTheEngine()
    {
        // The argument comes back unchanged and is also passed to the engine.
        assertEquals("level=3", Calabash.CalabashBackDoor("level=3"));
        assertTrue(GameRun.engineLog().contains("CalabashBackDoor_Native(level=3)"));
    }
}
