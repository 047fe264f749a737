/*
 * Runs a chain of device checks when its Handler delivers a message, and either kills the process
 * or opens LoginActivity. The order is fixed: first owner.rootCheck(), then build tags, su paths
 * and a which su lookup, then build-field, file and property emulator tests backed by the shared
 * DeviceChecker singleton, and last a launch test of DeviceChecker's blockedApps. Each failing
 * stage calls finishAndRemoveTask and killProcess and returns false, so a later stage runs only if
 * every earlier one passed. Only a fully passing run starts the login screen and returns true.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

import kr.co.rennovel.common.SwitActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;

/**
 * SecurityCheckHandler - closes the app on rooted devices, emulators or when a blocked app
 * can be launched; otherwise opens the login screen.
 */
public final class SecurityCheckHandler implements Handler.Callback {

	public final SwitActivity activity;

	public SecurityCheckHandler(SwitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		SwitActivity owner = this.activity;

		// 1. Root check
		int rootCheck = owner.rootCheck();
		// Any positive result from owner.rootCheck() counts as rooted; zero or a negative value
		// falls through to the file checks.
		if (rootCheck > 0) {
			owner.finishAndRemoveTask();
			android.os.Process.killProcess(android.os.Process.myPid());
			// Returning false lets the Handler's own handleMessage run as well, unlike the true
			// returned once the login screen starts.
			return false;
		}

		// 2. Build tags, su binaries and "which su"
		boolean rooted = false;

		String tags = android.os.Build.TAGS;
		// A null TAGS value is handled like release keys and goes on to the file checks, while
		// test-keys marks the device rooted at once in the else branch.
		if (tags == null || !tags.contains("test-keys")) {
			String[] p = {
					"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
					"/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
					"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
					"/su/bin/su", "/system/usr/we-need-root/", "/su/bin", "/system/xbin/daemonsu"
			};
			// The bound 13 matches the array length, and the first path that exists ends the scan.
			for (int i = 0; i < 13; i++) {
				if (new File(p[i]).exists()) {
					rooted = true;
					break;
				}
			}

			if (!rooted) {
				java.lang.Process lp = null;
				try {
					// which prints a path when it finds su, so any first line of output means
					// rooted, and an empty stream makes readLine return null. Any failure to start
					// the command or read its output is swallowed and leaves rooted false.
					lp = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
					if (new BufferedReader(new InputStreamReader(lp.getInputStream())).readLine() != null) {
						rooted = true;
					}
				} catch (Throwable tr) {
				}
				// The child process is destroyed whether or not the read succeeded, after the
				// reader is done.
				if (lp != null) {
					lp.destroy();
				}
			}
		} else {
			rooted = true;
		}
		boolean needRootCheck = rooted;

		if (needRootCheck) {
			owner.finishAndRemoveTask();
			android.os.Process.killProcess(android.os.Process.myPid());
			return false;
		}

		// 3. Emulator detection
		if (owner.activity == null)
			throw new IllegalArgumentException("Context must not be null.");

		// The instance is created lazily from the application context, so later runs reuse the
		// first checker and its context.
		if (DeviceChecker.instance == null)
			DeviceChecker.instance = new DeviceChecker(owner.activity.getApplicationContext());

		DeviceChecker checker = DeviceChecker.instance;
		Context ctx = checker.context;
		String str3;
		Class<?> sysProps;
		Method get;
		String buildProp;
		boolean isEmulator = false;

		// 정보변조여부
		String archType = System.getProperty("os.arch");

		// A generic fingerprint or an x86 or i686 os.arch marks an emulator before any other build
		// field is looked at.
		if (!Build.FINGERPRINT.startsWith("generic")
				&& !archType.contains("x86")
				&& !archType.contains("i686")) {
			// Any hit on MODEL, MANUFACTURER, HARDWARE, PRODUCT, BRAND, BOARD, BOOTLOADER or
			// SERIAL sends control to the else branch. Several fields are lowercased first so that
			// case does not matter. For example, a HARDWARE of goldfish fails the equals test and
			// sets isEmulator to true.
			if ((!(str3 = Build.MODEL).contains("google_sdk")
					&& !str3.toLowerCase().contains("droid4x")
					&& !str3.contains("Emulator")
					&& !str3.contains("Android SDK built for x86")
					&& !(str3 = Build.MANUFACTURER).contains("Genymotion")
					&& !(str3 = Build.HARDWARE).equals("goldfish")
					&& !str3.equals("vbox86")
					&& !str3.toLowerCase().contains("nox")
					&& !(str3 = Build.PRODUCT).equals("sdk")
					&& !str3.equals("google_sdk")
					&& !str3.equals("sdk_x86")
					&& !str3.equals("vbox86p")
					&& !str3.toLowerCase().contains("windroye")
					&& !str3.toLowerCase().contains("nox"))
					&& !(str3 = Build.BRAND).toLowerCase().contains("windroy")
					&& !(str3 = Build.BOARD).toLowerCase().contains("nox")
					&& !(str3 = Build.BOOTLOADER).toLowerCase().contains("nox")
					&& !(str3 = Build.HARDWARE).toLowerCase().contains("nox")
					&& !(str3 = Build.PRODUCT).toLowerCase().contains("nox")
					&& !(str3 = Build.SERIAL).toLowerCase().contains("nox")
					&& !(str3 = Build.MANUFACTURER).contains("Genymotion")) {
				// A device that passes every field test is still flagged when both BRAND and
				// DEVICE start with generic, or when PRODUCT is exactly google_sdk.
				isEmulator = Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
				if (!isEmulator)
					isEmulator |= "google_sdk".equals(Build.PRODUCT);
			} else{
				isEmulator = true;
			}
		} else{
			isEmulator = true;
		}

		// The Geny, Andy and Nox signature checks run only when the build fields passed, and the
		// || stops at the first hit.
		if (!isEmulator && !(
				(DeviceChecker.hasSignature("Geny", DeviceChecker.genyNames)) ||
						(DeviceChecker.hasSignature("Andy", DeviceChecker.andyNames)) ||
						(DeviceChecker.hasSignature("Nox", DeviceChecker.noxNames)))) {

			File[] arrayOfFile = new File[2];
			arrayOfFile[0] = new File("/proc/tty/drivers");
			arrayOfFile[1] = new File("/proc/cpuinfo");

			boolean driverFound = false;
			for (int i = 0; i < 2; i++) {
				File localFile = arrayOfFile[i];
				if (localFile.exists() && localFile.canRead()) {
					// Only the first 1024 bytes of each file are read, and a failed read leaves
					// zeros, so a match must fall within that prefix.
					byte[] arrayOfByte = new byte[1024];
					try {
						InputStream localInputStream = new FileInputStream(localFile);
						localInputStream.read(arrayOfByte);
						localInputStream.close();
					} catch (Exception localException) {
						localException.printStackTrace();
					}

					str3 = new String(arrayOfByte);
					// A match on the first qemuNames entry in either file stops the scan.
					if (str3.contains(DeviceChecker.qemuNames[0])) {
						String str1 = AppConfig.language;
						driverFound = true;
						break;
					}
				}
			}

			// A driver hit or the Pipes signature decides the case at once; otherwise the property
			// vote below decides it.
			if (driverFound || DeviceChecker.hasSignature("Pipes", DeviceChecker.pipesNames)) {
				isEmulator = true;
			} else {
				KeyValue[] arrayOfKeyValu = DeviceChecker.propertyKeys;
				int k = 0;
				// The first 15 entries of propertyKeys are scored. At least 5 matches, together
				// with the X86 signature, are needed to flag an emulator.
				for (int m = 0; m < 15; m++) {
					KeyValue k2 = arrayOfKeyValu[m];
					str3 = k2.key;
					buildProp = null;
					String obj = null;

					try {
						// SystemProperties.get is reached through reflection, and any failure
						// leaves obj null, which never scores.
						sysProps = ctx.getClassLoader().loadClass("android.os.SystemProperties");
						get = sysProps.getMethod("get", new Class[] { String.class });

						// Property name
						Object[] params = new Object[1];
						params[0] = str3;

						//Invoke the property and retrieve the desired value
						obj = (String) get.invoke(sysProps, params);
					} catch (Exception exSp) {
					}

					buildProp = obj;
					String str = k2.value;
					// A key with a null expected value scores when the property merely exists;
					// otherwise the property must contain the expected text. So a present,
					// matching property adds 1 and a missing one adds 0.
					if (str == null && buildProp != null)
						k += 1;
					if (str != null && buildProp != null && buildProp.contains(str))
						k += 1;
				}

				// Emulator only when enough properties match and the X86 signature is present
				isEmulator = k >= 5 && DeviceChecker.hasSignature("X86", DeviceChecker.x86Names);
			}
		} else {
			isEmulator = true;
		}


		// Blocked apps are checked only when no emulator was found. A package whose launch intent
		// resolves to at least one activity fails the run through the same isEmulator flag.
		if (!isEmulator && !checker.blockedApps.isEmpty()) {
			PackageManager pm = ctx.getPackageManager();
			for (Object packageName : checker.blockedApps) {
				Intent intent = pm.getLaunchIntentForPackage((String) packageName);
				if (intent != null) {
					List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (!activities.isEmpty()) {
						isEmulator = true;
						break;
					}
				}
			}
		}

		if (isEmulator) {
			owner.finishAndRemoveTask();
			android.os.Process.killProcess(android.os.Process.myPid());
			return false;
		}

		// This is reached only when every stage passed.
		owner.startActivity(new Intent(owner, LoginActivity.class));
		return true;
	}
}
