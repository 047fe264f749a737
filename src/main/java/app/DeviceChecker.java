/*
 * Static tables of file paths and system property pairs, plus a per-instance list of package
 * names, make up the data that other code reads. The only logic here is hasSignature, which probes
 * the file system. Each file table is passed whole to hasSignature, which reports a match as soon
 * as one path exists, so the order of a table only changes how many files get probed. The property
 * table and the package list are plain data here, and their callers decide how they are matched.
 */
package app;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The signatures SecurityCheckHandler looks for: files that emulators leave, the system
 * properties they set, and the packages of macro apps that may not run beside this app.
 */
public final class DeviceChecker {
    public static DeviceChecker instance;

    public static final String[] genyNames = {"/dev/socket/genyd", "/dev/socket/baseband_genyd"};
    public static final String[] andyNames = {"fstab.andy", "ueventd.andy.rc"};
    public static final String[] noxNames = {"fstab.nox", "init.nox.rc", "ueventd.nox.rc"};
    public static final String[] qemuNames = {"goldfish"};
    public static final String[] pipesNames = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    public static final String[] x86Names = {"ueventd.android_x86.rc", "x86.prop", "ueventd.ttVM_x86.rc",
            "init.ttVM_x86.rc", "fstab.ttVM_x86", "fstab.vbox86", "init.vbox86.rc", "ueventd.vbox86.rc"};
    // a property with a null value counts when it is set at all
    public static final KeyValue[] propertyKeys = {
            new KeyValue("init.svc.qemud", null), new KeyValue("init.svc.qemu-props", null),
            new KeyValue("qemu.hw.mainkeys", null), new KeyValue("qemu.sf.fake_camera", null),
            new KeyValue("qemu.sf.lcd_density", null), new KeyValue("ro.bootloader", "unknown"),
            new KeyValue("ro.bootmode", "unknown"), new KeyValue("ro.hardware", "goldfish"),
            new KeyValue("ro.kernel.android.qemud", null), new KeyValue("ro.kernel.qemu.gles", null),
            new KeyValue("ro.kernel.qemu", "1"), new KeyValue("ro.product.device", "generic"),
            new KeyValue("ro.product.model", "sdk"), new KeyValue("ro.product.name", "sdk"),
            new KeyValue("ro.serialno", null)};

    public final Context context;
    /**
     * A mutable list held per instance, unlike the static tables, so each DeviceChecker built from
     * a Context starts with these three package names.
     */
    public final ArrayList blockedApps = new ArrayList(Arrays.asList(
            "com.x0.strai.frep", "com.prohiro.macro", "com.autoclicker.clicker"));

    public DeviceChecker(Context context) {
        this.context = context;
    }

    /**
     * True when any of the named files exists.
     */
    public static boolean hasSignature(String name, String[] files) {
        // Paths are checked in array order, and the first one that exists returns true at once. An
        // empty array, or a table whose files all miss, returns false.
        for (String file : files) {
            if (new File(file).exists()) {
                return true;
            }
        }
        return false;
    }
}
