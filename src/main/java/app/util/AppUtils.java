/*
 * Static helpers for an Android app. Their core is a small serialization format: each object is
 * stored as its runtime class name followed by its own fields, and may be gzip-compressed.
 * serializeGzip writes the name and then calls serializeTo. deserializeGzip reads the name, checks
 * the class, builds it through its no-argument constructor and calls deserializeFrom, so both
 * sides must read and write fields in the same order. A version int followed by an
 * Integer.MAX_VALUE marker can precede the data and is checked on reading. The other helpers cover
 * button dimming, tooltips, component enabling, device and Play services checks, font weight and
 * timed logging.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.math.MathUtils;


import app.serialization.GameSerializable;
import app.ui.BaseActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;




import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import l.u3_2;


import lombok.NonNull;
import lombok.SneakyThrows;




public abstract class AppUtils {

	/**
	 * Writes the name as modified UTF; readObject, deserializeGzip and deserializeGzipInto all
	 * expect this string to come first.
	 */
	public static void writeClassName(ObjectOutputStream astream, Object aobject) throws IOException {
		astream.writeUTF(aobject.getClass().getName());
	}

	/**
	 * Disabled buttons are also drawn at half opacity, so the state is visible as well as
	 * enforced.
	 */
	public static void setButtonEnabledWithAlpha(@NonNull ImageButton button, boolean enabled) {
		if (enabled) {
			button.setEnabled(true);
			button.setAlpha(1f);
		} else {
			button.setEnabled(false);
			button.setAlpha(0.5f);
		}
	}


	public static void setTooltipText(View view, CharSequence tooltipText) {
		// API 26 and later set it on the view. Older versions first drop any state in u3_2 held for
		// this view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			view.setTooltipText(tooltipText);
		} else {
			if (u3_2.t != null && u3_2.t.j == view) {
				u3_2.b(null);
			}

			// Null and empty text both count as no tooltip, so the view loses its long-click and
			// hover listeners and stops being long-clickable.
			if (TextUtils.isEmpty(tooltipText)) {

				if (u3_2.u != null && u3_2.u.j == view) {
					u3_2.u.a();
				}

				view.setOnLongClickListener(null);
				view.setLongClickable(false);
				view.setOnHoverListener(null);

			} else {

				// The created u3_2 is not kept here.
				new u3_2(view, tooltipText);
			}
		}
	}


	/**
	 * Only versions newer than aexpected fail, so a reader must still handle every older version:
	 * aversion 3 with aexpected 2 throws, while 1 with 2 passes.
	 */
	public static void checkSerialVersion(int aversion, int aexpected, Class aclazz) throws IOException {
		if (aversion > aexpected) {
			throw new IOException("Unknown version " + aversion + " for deserialization of " + aclazz.getSimpleName());
		}
	}


	/**
	 * Eight bytes in all: the version, then the marker that readSerialVersion uses to tell a
	 * versioned stream from one without a header.
	 */
	public static void writeSerialVersion(ObjectOutputStream astream, int aversion) throws IOException {
		astream.writeInt(aversion);
		astream.writeInt(Integer.MAX_VALUE);
	}


	/**
	 * An explicitly enabled component is left alone, and an explicitly disabled one is enabled at
	 * once. For the default state the manifest is consulted, and the setting is forced only if the
	 * component is declared disabled or cannot be found.
	 */
	public static void enableComponent(PackageManager packageManager, ComponentName componentName) {
		int enabledSetting = packageManager.getComponentEnabledSetting(componentName);

		if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			return;
		}

		if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			String pkgName = componentName.getPackageName();
			String className = componentName.getClassName();

			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, (PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS));

				// only the first component with a matching name is checked
				search:
				for (ComponentInfo[] componentInfos : new ComponentInfo[][]{
					packageInfo.activities,
					packageInfo.services,
					packageInfo.providers
				}) {
					// Arrays that the flags do not request, here activities and providers, can be
					// null.
					if (componentInfos == null) {
						continue;
					}

					for (ComponentInfo info2 : componentInfos) {
						if (info2.name.equals(className)) {

							if (info2.isEnabled()) {
								return;
							}

							// A match that is disabled in the manifest ends the search and falls
							// through to the enabling call; a NameNotFoundException falls through
							// the same way.
							break search;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException ignore) {
			}
		}

		// DONT_KILL_APP changes the setting without stopping the app's process.
		packageManager.setComponentEnabledSetting(
			componentName,
			PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
			PackageManager.DONT_KILL_APP
		);
	}


	/**
	 * Every result except missing, invalid or disabled counts as available, so for example
	 * SERVICE_VERSION_UPDATE_REQUIRED still returns true.
	 */
	public static boolean isGooglePlayServicesAvailable2(Context context) {
		GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailability.getInstance();

		int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);

		return resultCode != ConnectionResult.SERVICE_MISSING
			&& resultCode != ConnectionResult.SERVICE_INVALID
			&& resultCode != ConnectionResult.SERVICE_DISABLED;
	}


	/**
	 * Instantiates a class using reflection. Fails if the class has no declared no-args constructor
	 */
	public static Object instantiateClass(String aclassName) throws IOException {
		try {
			Class clazz = Class.forName(aclassName);
			Constructor declaredConstructor = clazz.getDeclaredConstructor((Class[]) null);
			// Access checks are turned off, so private no-argument constructors work too.
			declaredConstructor.setAccessible(true);
			return declaredConstructor.newInstance((Object[]) null);
		} catch (Exception e) {
			throw new IOException(app.menu.AppUtils.concatStrings("Can't deserialize object of type ", aclassName), e);
		}
	}


	public static GameSerializable deserializeGzip(byte[] aserialized) throws IOException {
		try (
			ByteArrayInputStream byteIs = new ByteArrayInputStream(aserialized);
			GZIPInputStream gzipIs = new GZIPInputStream(byteIs);
			ObjectInputStream objIs = new ObjectInputStream(gzipIs)
		) {
			String className = objIs.readUTF();
			Class clazz;
			try {
				// Loading with initialize set to false means no static initializer runs before the
				// GameSerializable check rejects a class.
				clazz = Class.forName(className, false, AppUtils.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IOException(app.menu.AppUtils.concatStrings("Can't deserialize object of type ", className), e);
			}
			if (!GameSerializable.class.isAssignableFrom(clazz)) {
				throw new IOException(app.menu.AppUtils.concatStrings("Can't deserialize object of type ", className));
			}
			// The class is loaded again here with initialization, and the stream then supplies the
			// object's fields.
			GameSerializable object = (GameSerializable) instantiateClass(className);
			object.deserializeFrom(objIs);
			return object;
		}
	}


	public static void deserializeGzipInto(byte[] aserialized, GameSerializable aobject) throws IOException {

		try (
			ByteArrayInputStream byteIs = new ByteArrayInputStream(aserialized);
			GZIPInputStream gzipIs = new GZIPInputStream(byteIs);
			ObjectInputStream objIs = new ObjectInputStream(gzipIs)
		) {
			// The stored class name is skipped without comparing it to aobject's type.
			objIs.readUTF();
			aobject.deserializeFrom(objIs);
		}
	}


	/**
	 * Only an empty instance is created; the caller must read its fields from the same stream
	 * next.
	 */
	public static Object readObject(ObjectInputStream astream) throws IOException {
		String className = astream.readUTF();
		return instantiateClass(className);
	}


	/**
	 * Any input type other than TYPE_NULL counts, so the field accepts typed text.
	 */
	public static boolean hasInputType(EditText inputField) {
		int inputType = inputField.getInputType();
		return inputType != InputType.TYPE_NULL;
	}


	public static boolean hasExternalGamepad() {

		int[] deviceIds = InputDevice.getDeviceIds();

		for (int deviceId : deviceIds) {
			InputDevice device = InputDevice.getDevice(deviceId);
			// Any device with a joystick-class source counts unless its name contains
			// "touchscreen" in any letter case; the first match returns true.
			if ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
				if (!device.getName().toLowerCase().contains("touchscreen")) {
					return true;
				}
			}
		}
		return false;
	}


	public static boolean isPlayStoreInstalled(Context context) {
		try {
			// The Play Store's package name; any installed version counts.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	public static void logError(BaseActivity activity, String message, Throwable error) {
		// The tag is the activity's simple class name, so each activity's errors can be filtered
		// separately.
		Log.e(activity.getClass().getSimpleName(), message, error);
	}


	public static Typeface applyFontWeightAdjustment(Configuration configuration, Typeface typeface) {
		// A null result means no change applies: below API 31, an undefined or zero adjustment, or
		// a null typeface. Callers must then keep their own typeface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && configuration.fontWeightAdjustment != Integer.MAX_VALUE && configuration.fontWeightAdjustment != 0 && typeface != null) {
			int weight = typeface.getWeight();
			// The weight is clamped to 1 to 1000: weight 400 plus adjustment 300 gives 700, and
			// 900 plus 300 gives 1000.
			return Typeface.create(
				typeface,
				MathUtils.clamp(configuration.fontWeightAdjustment + weight, 1, 1000),
				typeface.isItalic()
			);
		} else {
			return null;
		}
	}


	public static int readSerialVersion(ObjectInputStream objIs) throws IOException {
		int i;

		// The mark covers the eight header bytes. Both a read failure and a wrong marker land in
		// the catch below.
		objIs.mark(16);
		try {
			int l = objIs.readInt();
			if (objIs.readInt() != Integer.MAX_VALUE) {
				throw new IOException("Serialization marked not found!");
			}

			i = l;
		} catch (IOException e) {
			// With mark support the stream rewinds and reports version 0, so data without a header
			// is read from its start; without mark support the failure is rethrown.
			if (!objIs.markSupported()) {
				throw new IOException("Failed to read the serial version id", e);

			} else {
				// if mark is supported, then we can safely reset to avoid using the initial bytes
				objIs.reset();
				i = 0;
			}
		}
		return i;
	}


	public static Object executeLogged(Callable fn, String blockName) {

		long startTime = System.currentTimeMillis();

		try {

			Object result = fn.call();

			long time = System.currentTimeMillis() - startTime;

			String message = "Executed " + blockName + " in " + time + " ms";

			// Duration picks the level: 5 ms logs at debug, 42 ms at info and 150 ms at warn.
			if (time < 10L) {
				Log.d("a", message);
			} else if (time < 100L) {
				Log.i("a", message);
			} else {
				Log.w("a", message);
			}

			return result;

		} catch (Exception e) {
			Log.w(AppUtils.class.getSimpleName(), "Exception during logged execution", e);

			// Checked exceptions from fn are also wrapped, after being logged with their stack
			// trace.
			throw new RuntimeException(e);
		}
	}


	/**
	 * SneakyThrows lets IOException escape although the method declares no checked exceptions.
	 */
	@SneakyThrows
	public static byte[] serializeGzip(GameSerializable aobject) {

		ByteArrayOutputStream byteOs = new ByteArrayOutputStream();

		try (
			OutputStream gzipOs = new GZIPOutputStream(byteOs);
			ObjectOutputStream objectOs = new ObjectOutputStream(gzipOs)
		) {
			writeClassName(objectOs, aobject);
			aobject.serializeTo(objectOs);
		}

		// Reading here, after the try block has closed both streams, ensures the gzip trailer has
		// been written; reading inside the block would give truncated data.
		return byteOs.toByteArray();
	}


	public abstract boolean isReady();

	public abstract View findViewById(int id);

}
