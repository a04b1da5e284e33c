/*
 * Gathers tamper and environment signals for the running app into a Result: a SHA-1 of the signing
 * certificate, the installer package, the debuggable flag, emulator and root heuristics, and
 * whether a native library matches the SHA1-Digest recorded for it in the APK manifest.
 * checkIntegrity is the entry point and runs each check once, in sequence. Each check catches its
 * own failures and reports false or null instead of throwing. System properties are read by
 * reflection on android.os.SystemProperties, both for the emulator check and for the per-ABI
 * manifest lookup.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class CheckingHack {
    private static final String TAG = "CheckingHack";
    public static final boolean DEBUG_LOG = false;

    /**
     * Streams the file through SHA-1 in 64 KiB chunks until read returns -1 at end of file. Any
     * failure, such as a missing file, yields null instead of an exception, and an opened stream
     * is closed either way.
     */
    static byte[] CalculateHash(String path) {
        try {
            // Calculate SHA1 hash of the file
            MessageDigest md = MessageDigest.getInstance("SHA1");
            InputStream in = null;
            try {
                in = new FileInputStream(path);
                byte[] buf = new byte[64 * 1024];
                int tot = 0;

                do {
                    tot = in.read(buf);
                    if (tot > 0) md.update(buf, 0, tot);
                } while (tot > 0);
            } finally {
                if (in != null) in.close();
            }
            return md.digest();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Hashes nativeLibraryDir/libName and checks it against the APK manifest. Any exception,
     * including failing to open the APK, logs the path and returns false; null parts are replaced
     * by readable markers in that log line.
     */
    static boolean LibrariesIntegrity(Context c, String libName)
    {
        ApplicationInfo ai = c.getApplicationInfo();
        try {
            byte[] digest1 = CalculateHash(ai.nativeLibraryDir + "/" + libName);
            String apkName = ai.sourceDir;
            JarFile apkFile = new JarFile(apkName);
            Manifest apkManifest = apkFile.getManifest();
            return ValidateNativeLibs( apkManifest , digest1 , libName);
        } catch (Exception ex) {
            String nativeLibraryFolder = ai.nativeLibraryDir;
            if (nativeLibraryFolder == null)
                nativeLibraryFolder = "[ai.nativeLibraryDir was null]";
            if (libName == null)
                libName = "[libName was null]";

            Log.e(TAG, "Exception while generating hash for: " + nativeLibraryFolder + "/" + libName);
            return false;
        }
    }

    /**
     * Looks up the manifest entry lib/<abi>/<libName> for ro.product.cpu.abi, then
     * ro.product.cpu.abi2, abi3 and so on, and returns false at the first property that is null or
     * empty. For example, with arm64-v8a and libgame.so it Base64-decodes the SHA1-Digest of
     * lib/arm64-v8a/libgame.so and compares it with digest. The first entry found decides the
     * result, so a mismatch returns false without trying further ABIs, and a null digest never
     * matches.
     */
    static boolean ValidateNativeLibs(Manifest apkManifest, byte[] digest, String libName)
    {
        Map<String,Attributes> attribs = new HashMap<String,Attributes>();
        attribs = apkManifest.getEntries();
        int i = 1;
        String abiProperty = "ro.product.cpu.abi";

        while (true)
        {
            String abi = null;
            try {
                abi = getSystemProperty(abiProperty);
            } catch (Exception ex) { }

            if (abi == null || abi.length() == 0)
                return false;

            try {
                String validationString = ((Attributes)attribs.get("lib/" + abi + "/" + libName)).getValue("SHA1-Digest");
                byte[] validationDigest = Base64.decode(validationString, 0);
                return Arrays.equals( digest, validationDigest);
            } catch (Exception ex) {
                // No usable manifest entry for this ABI, try the next one
                i = i + 1;
                abiProperty = "ro.product.cpu.abi" + i;
            }
        }
    }

    public static String getInstaller(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer;
    }

    /**
     * Each heuristic sits in its own try, so a reflection failure, a null property or an
     * unparsable number skips only that check. Any single hit makes the result true.
     */
    public static boolean checkEmulator() {
        boolean result = false;
        // CPU Hardware check
        try { 
            result = getSystemProperty("ro.hardware").contains("goldfish");
        } catch (Exception ex) { }

        // Emulator Hardware
        try {
            if (getSystemPropertyInt("ro.kernel.qemu").intValue() > 0) 
                result = true;
        } catch (Exception ex) { }

        // Emulator product
        try {
            result = result || getSystemProperty("ro.product.model").equals("sdk");
        } catch (Exception ex) { }

        // Emulator fingerprint
        try {
            result = result || Build.FINGERPRINT.startsWith("generic");
        } catch (Exception ex) { }

        return result;
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        String[] paths = 
        {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            // Any line printed by which counts as su being found. A missing which binary or any
            // other Throwable counts as not rooted, and the process is destroyed either way.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            else return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    public static boolean isDeviceRooted() {
        // Short-circuits left to right, so the process in checkRootMethod3 is spawned only when
        // the tag and file checks find nothing.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    public static boolean checkDebuggable(Context context) {        
    	return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    
    public static class Result {
        public boolean isDebuggable;
        public boolean isRooted;
        public boolean isEmulator;
        public boolean isNativeLibsOk;
        public String appSignature;
        public String installer;
    }    
        
    /**
     * Takes its context from MortarApplication, so callers pass only the library name. isRooted is
     * evaluated while the Result is filled, after the library check; appSignature and installer
     * may be null.
     */
    public static Result checkIntegrity(String libName) {
        Application c = MortarApplication.getContext();
        String appSignature = getAppSignature(c);
        boolean isEmulator = checkEmulator();        
        boolean isDebuggable = checkDebuggable(c);
        String installer = getInstaller(c);
        boolean isNativeLibsOk = LibrariesIntegrity(c, libName);
        
        Result result = new Result();
        result.isDebuggable = isDebuggable;
        result.isEmulator = isEmulator;
        result.installer = installer;
        result.appSignature = appSignature;
        result.isRooted = isDeviceRooted();
        result.isNativeLibsOk = isNativeLibsOk;
        return result;
    }

    /**
     * Hashes the first signing certificate with SHA-1 ("SHA") and Base64-encodes it with the
     * default flags (0). Returns null when there are no signatures or the lookup fails.
     */
    public static String getAppSignature(Context context) {
        try {
	        Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
	        
	        if (signatures.length > 0) {
	            Signature sign = signatures[0];
	            sign.toByteArray();
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(sign.toByteArray());
                byte[] digest = md.digest();
                return Base64.encodeToString(digest, 0);
	        }
	        return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Calls the static SystemProperties.get(String) by reflection, so the receiver given to invoke
     * is ignored. Lookup failures propagate to the callers, which catch them.
     */
    private static String getSystemProperty(String property) throws Exception {   
        Class<?> cls = Class.forName("android.os.SystemProperties");
        Method method = cls.getMethod("get", String.class);
        return (String)method.invoke(cls, property);
    }
    private static Integer getSystemPropertyInt(String property) throws Exception {   
        // Integer.decode accepts decimal, 0x or # hex and leading-0 octal, so "1" gives 1 and
        // "0x10" gives 16. An empty value throws.
        return Integer.decode(getSystemProperty(property));
    }
}
