package multidex;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Multidex support: whether the VM loads an app's secondary dex files itself, as ART (VM version
 * 2.1 and later, every Android version this app supports) does.
 */
public final class MultiDex {
    /** True when the VM loads secondary dex files itself, so nothing needs installing. */
    public static final boolean IS_VM_MULTIDEX_CAPABLE = isVmMultidexCapable(System.getProperty("java.vm.version"));

    private MultiDex() {
    }

    private static boolean isVmMultidexCapable(String vmVersion) {
        if (vmVersion == null) {
            return false;
        }
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)").matcher(vmVersion);
        if (!matcher.lookingAt()) {
            return false;
        }
        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        return major > 2 || (major == 2 && minor >= 1);
    }

    /**
     * Installs the secondary dex files of the apk for a VM that cannot load them. Only Dalvik
     * (Android 4.x) needed this, and this app needs Android 5.0, so such a VM is refused.
     */
    public static void doInstallation(Context context, File sourceApk, File dataDir) {
        throw new UnsupportedOperationException("This VM (" + System.getProperty("java.vm.version")
                + ") cannot load secondary dex files, and installing them is not supported");
    }
}
