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

import app.task.c0_2;

import app.location.LocationUtils;
import app.math.MathHelper;
import app.serialization.GameSerializable;
import app.text.StringUtils;
import app.ui.BaseActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import e.k0_2;

import g6.g_2;
import g6.i_2;

import app.callbacks.l_2;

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

import l.s3_2;
import l.u3_2;

import l0.i0_2;

import lombok.NonNull;
import lombok.SneakyThrows;

import t8.d_2;
import t8.o_2;

import u6.b_2;
import u6.e_2;
import u6.h_2;

import z5.a_2;

public abstract class AppUtils {

	public static void writeClassName(ObjectOutputStream astream, Object aobject) throws IOException {
		astream.writeUTF(aobject.getClass().getName());
	}

	public static void setButtonEnabledWithAlpha(@NonNull ImageButton button, boolean enabled) {
		if (enabled) {
			button.setEnabled(true);
			button.setAlpha(1f);
		} else {
			button.setEnabled(false);
			button.setAlpha(0.5f);
		}
	}


	public static void updateElevationOffset(View view, g_2 host) {
		a_2 elevationInfo = host.j.b;
		if (elevationInfo == null || !elevationInfo.a_3) {
			return;
		}

		float elevationOffset = 0f;
		ViewParent parent = view.getParent();

		// The walk sums i0_2.i over every View ancestor and stops at the first parent that is not
		// a View.
		while (parent instanceof View) {
			elevationOffset += i0_2.i((View) parent);

			parent = parent.getParent();
		}

		// n() runs only when the summed offset changes, avoiding repeated work on unchanged
		// layouts.
		if (host.j.m != elevationOffset) {
			host.j.m = elevationOffset;
			host.n();
		}
	}


	public static void setTooltipText(View view, CharSequence tooltipText) {
		// API 26 and later delegate to s3_2. Older versions first drop any state in u3_2 held for
		// this view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			s3_2.a(view, tooltipText);
		} else {
			if (u3_2.t != null && u3_2.t.j == view) {
				u3_2.b(null);
			}

			// Empty text removes the long-press and hover handlers so the view stops showing a
			// tooltip.
			if (TextUtils.isEmpty(tooltipText)) {

				if (u3_2.u != null && u3_2.u.j == view) {
					u3_2.u.a();
				}

				view.setOnLongClickListener(null);
				view.setLongClickable(false);
				view.setOnHoverListener(null);

			} else {

				new u3_2(view, tooltipText);
			}
		}
	}


	/**
	 * Only versions newer than the expected one are rejected. Equal or older versions pass, so
	 * readers must handle every older format themselves.
	 */
	public static void checkSerialVersion(int aversion, int aexpected, Class aclazz) throws IOException {
		if (aversion > aexpected) {
			throw new IOException("Unknown version " + aversion + " for deserialization of " + aclazz.getSimpleName());
		}
	}


	/**
	 * Writes 8 bytes: the version, then Integer.MAX_VALUE as a marker. readSerialVersion checks
	 * the marker, so the two methods must stay in step.
	 */
	public static void writeSerialVersion(ObjectOutputStream astream, int aversion) throws IOException {
		astream.writeInt(aversion);
		astream.writeInt(Integer.MAX_VALUE);
	}


	/**
	 * An explicitly disabled component is always re-enabled. In the default state, the component
	 * is left alone if the package info reports it enabled. When the package lookup fails, when no
	 * matching name is found, or when the match is not enabled, the component is enabled.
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
					// Component arrays not filled in by the query flags are null and skipped.
					if (componentInfos == null) {
						continue;
					}

					for (ComponentInfo info2 : componentInfos) {
						if (info2.name.equals(className)) {

							if (info2.isEnabled()) {
								return;
							}

							break search;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException ignore) {
			}
		}

		packageManager.setComponentEnabledSetting(
			componentName,
			PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
			PackageManager.DONT_KILL_APP
		);
	}


	// When bit 2 of bufOverflowVal is set, the default overflow mode (1) is used.
	public static d_2 createChannel(int capacity, int onBufferOverflow, int bufOverflowVal) {
		// capacity -1 is accepted only with overflow mode 1 and otherwise throws. With overflow
		// modes other than 1, capacities -2 and 0 become an o_2 of capacity 1.
		if ((bufOverflowVal & 2) != 0) {
			onBufferOverflow = 1;
		}
		if (capacity == -2) {
			if (onBufferOverflow == 1) {
				capacity = t8.g_2.b;
				return new d_2(capacity, null);
			} else {
				capacity = 1;
				return new o_2(capacity, onBufferOverflow, null);
			}
		} else if (capacity == -1) {
			if (onBufferOverflow == 1) {
				return new o_2(1, 2, null);
			} else {
				String s = "CONFLATED capacity cannot be used with non-default onBufferOverflow".toString();
				throw new IllegalArgumentException(s);
			}
		} else if (capacity == 0) {
			if (onBufferOverflow == 1) {
				capacity = 0;
				return new d_2(capacity, null);
			} else {
				capacity = 1;
				return new o_2(capacity, onBufferOverflow, null);
			}
		} else {
			return (capacity != Integer.MAX_VALUE) ?
					onBufferOverflow == 1 ?
							new d_2(capacity, null) :
							new o_2(capacity, onBufferOverflow, null) :
					new d_2(Integer.MAX_VALUE, null);
		}
	}


	public static void appendValue(StringBuilder speedDisplay, Object value, l_2 formatter) throws IOException {

		if (formatter != null) {

			// A formatter takes precedence, even for null values. Without one, a null appends
			// "null".
			speedDisplay.append((CharSequence) formatter.f(value));

		} else if (value == null || value instanceof CharSequence) {
			speedDisplay.append((CharSequence) value);

		} else if (value instanceof Character) {
			speedDisplay.append((char) value);

		} else {

			speedDisplay.append(String.valueOf(value));
		}
	}


	public static boolean isGooglePlayServicesAvailable2(Context context) {
		GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();

		int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);

		// Results other than missing, invalid or disabled, including ones that need an update,
		// count as available.
		return resultCode != ConnectionResult.SERVICE_MISSING
			&& resultCode != ConnectionResult.SERVICE_INVALID
			&& resultCode != ConnectionResult.SERVICE_DISABLED;
	}


	/**
	 * Blocks the calling thread until the task completes. Throws an {@link ExecutionException} if the
	 * task fails, or an {@link InterruptedException} if the current thread is interrupted while
	 * waiting.
	 */
	public static Object awaitTask(u6.d_2 task) throws InterruptedException, ExecutionException {
		if (task == null) {
			throw new NullPointerException("Task must not be null");
		}

		h_2 impl = (h_2) task;
		boolean isComplete;

		// Completion is read under impl.a so the fast path sees a consistent value.
		synchronized (impl.a) {
			isComplete = impl.c;
		}

		if (isComplete) {
			if (!task.c()) {
				throw new ExecutionException(task.a());
			}
			return task.b();
		}

		m5.c_2 listener = new m5.c_2(1);

		{
			// The same listener is registered twice, once for each callback interface, on executor
			// e_2.b. Each registration is followed by f().
			k0_2 executor = e_2.b;

			u6.f taskCompletion = new u6.f((Executor) executor, (u6.c_2) listener);
			impl.b.b(taskCompletion);
			impl.f();
		}
		{
			k0_2 executor = e_2.b;

			u6.f taskCompletion = new u6.f((Executor) executor, (b_2) listener);
			impl.b.b(taskCompletion);
			impl.f();
		}


		listener.k.await();

		// Failure is reported as an ExecutionException wrapping a(). Success returns b().
		if (!task.c()) {
			throw new ExecutionException(task.a());
		}
		return task.b();
	}


	public static boolean haveSameShape(d0.f[] s1, d0.f[] s2) {
		if ((s1 == null) || (s2 == null)) return false;

		if (s1.length != s2.length) return false;
		// Shapes match when each segment has the same command character and argument count. The
		// values themselves may differ.
		for (int i = 0; i < s1.length; i++) {
			if (s1[i].a != s2[i].a)
				return false;
			if (s1[i].b.length != s2[i].b.length)
				return false;
		}
		return true;
	}


	/**
	 * Truncates when shorter and pads with zeros when longer. A negative length throws.
	 */
	public static float[] copyFloats(float[] original, int newLength) {
		if (newLength < 0) {
			throw new IllegalArgumentException();
		}
		float[] copy = new float[newLength];
		int l = Math.min(newLength, original.length);
		for (int i = 0; i < l; i++) {
			copy[i] = original[i];
		}
		return copy;
	}


	public static c0_2 createCodec(int codecId) {
		switch (codecId) {
			case 0: {
				return new i_2(0);
			}
			case 1: {
				return new g6.d_2();
			}
			// Any id other than 1 falls back to the same codec as id 0.
			default: {
				return new i_2(0);
			}
		}
	}

	/**
	 * Instantiates a class using reflection. Fails if the class has no declared no-args constructor
	 */
	public static Object instantiateClass(String aclassName) throws IOException {
		try {
			Class clazz = Class.forName(aclassName);
			Constructor declaredConstructor = clazz.getDeclaredConstructor((Class[]) null);
			// setAccessible lets private no-arg constructors work. Any reflection failure becomes
			// an IOException.
			declaredConstructor.setAccessible(true);
			return declaredConstructor.newInstance((Object[]) null);
		} catch (Exception e) {
			throw new IOException(StringUtils.concatStrings("Can't deserialize object of type ", aclassName), e);
		}
	}


	/**
	 * Splits path data into one segment per command letter with its numbers. For example,
	 * "M10-5L.5.5z" gives M [10, -5], L [0.5, 0.5] and z []. An empty string gives an empty array.
	 */
	public static d0.f[] parsePathData(String pathData) {

		ArrayList<d0.f> list = new ArrayList<>();

		int curFloatStart = 0;
		int pathStrLen = pathData.length();

		int indexOfChar = 1;  // current active character location. We skip the first char,
		// which is a path command label.

		while (indexOfChar < pathStrLen) {

			// advance to the next command letter; 'e' and 'E' belong to exponents
			while (indexOfChar < pathStrLen) {
				char cmd = pathData.charAt(indexOfChar);
				boolean prev = ((cmd - 'A') * (cmd - 'Z') <= 0);
				boolean next = ((cmd - 'a') * (cmd - 'z') <= 0);
				if ((prev || next) && cmd != 'e' && cmd != 'E') {
					break;
				}

				indexOfChar++;
			}

			String substring = pathData.substring(curFloatStart, indexOfChar).trim();

			if (!substring.isEmpty()) {
				float[] floatArray;

				char char0 = substring.charAt(0);
				if (!(char0 == 'z' || char0 == 'Z')) {
					try {
						// The array is sized to the substring length, which bounds the number
						// count. It is trimmed to the real count below.
						float[] results = new float[substring.length()];
						int startIndex = 1;
						int l = substring.length();
						int count = 0;
						while (startIndex < l) {
							int iSkipComma = startIndex;
							boolean endOfNumber = false;
							boolean prevIsExponent = false;
							boolean seenDot = false;
							boolean keepChar = false;
							int iSubStringIndex;
							// Spaces and commas end a number and are consumed. A '-' or a second
							// '.' ends it but is kept as the first character of the next number.
							for (iSubStringIndex = iSkipComma; iSubStringIndex < substring.length(); iSubStringIndex++) {
								char c = substring.charAt(iSubStringIndex);
								if (c == 'E' || c == 'e') {
									prevIsExponent = true;
									continue;
								} else if (c == '-') {
									// a minus sign that does not follow an exponent starts the next number
									if (iSubStringIndex != iSkipComma && !prevIsExponent) {
										endOfNumber = true;
										keepChar = true;
									}
								} else if (c == ',') {
									endOfNumber = true;
								} else if (c == '.') {
									if (!seenDot) {
										seenDot = true;
									} else {
										// a second dot starts the next number
										endOfNumber = true;
										keepChar = true;
									}
								} else if (c == ' ') {
									endOfNumber = true;
								}
								prevIsExponent = false;
								if (endOfNumber) {
									break;
								}
							}
							if (iSkipComma < iSubStringIndex) {
								String strFloat = substring.substring(iSkipComma, iSubStringIndex);
								results[count] = Float.parseFloat(strFloat);
								count++;
							}
							if (keepChar) {
								startIndex = iSubStringIndex;
							} else {
								startIndex = iSubStringIndex + 1;
							}
						}
						results = copyFloats(results, count);

						floatArray = results;

					} catch (NumberFormatException e) {
						// Parse failures are rethrown with the offending segment text in the
						// message.
						throw new RuntimeException(LocationUtils.formatMessage("error in parsing \"", substring, "\""), e);
					}
				} else {
					floatArray = new float[0];
				}

				char cmdChar = substring.charAt(0);
				d0.f pathSegment = new d0.f(cmdChar, floatArray);

				list.add(pathSegment);
			}

			curFloatStart = indexOfChar;
			indexOfChar++;
		}

		// A trailing command letter with no arguments, such as a final 'z', is never emitted by
		// the loop and is added here.
		if ((indexOfChar - curFloatStart == 1) && (curFloatStart < pathData.length())) {
			char cmdChar = pathData.charAt(curFloatStart);
			float[] floatArray = new float[0];
			d0.f pathSegment = new d0.f(cmdChar, floatArray);

			list.add(pathSegment);
		}

		return (d0.f[]) list.toArray(new d0.f[0]);
	}

	/**
	 * Creates a Path from the pathData in the string
	 */

	public static Path createPath(String pathData) {
		Path path = new Path();
		d0.f[] segments = parsePathData(pathData);

		try {
			d0.f.b(segments, path);
		} catch (RuntimeException e) {
			throw new RuntimeException("Error in parsing ".concat(pathData), e);
		}

		return path;
	}


	public static d0.f[] copyPathData(d0.f[] s) {
		d0.f[] c = new d0.f[s.length];
		for (int i = 0; i < s.length; i++) {
			c[i] = new d0.f(s[i]);
		}
		return c;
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
				// The class is loaded without initialization and checked against GameSerializable
				// before any instance is created. This keeps unrelated classes named in the data
				// from running static or constructor code.
				clazz = Class.forName(className, false, AppUtils.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IOException(StringUtils.concatStrings("Can't deserialize object of type ", className), e);
			}
			if (!GameSerializable.class.isAssignableFrom(clazz)) {
				throw new IOException(StringUtils.concatStrings("Can't deserialize object of type ", className));
			}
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
			// The stored class name is read and discarded. It is not compared with aobject's type.
			objIs.readUTF();
			aobject.deserializeFrom(objIs);
		}
	}


	public static Object readObject(ObjectInputStream astream) throws IOException {
		String className = astream.readUTF();
		return instantiateClass(className);
	}


	public static boolean hasInputType(EditText inputField) {
		int inputType = inputField.getInputType();
		// TYPE_NULL marks a field that takes no text input.
		return inputType != InputType.TYPE_NULL;
	}


	public static boolean isFeatureSupported(String featureName) {
		Collection infos = Collections.unmodifiableSet(z1.c_2.c);

		HashSet matchingFeatures = new HashSet();

		Iterator iterator;
		Object element;
		z1.c_2 info;

		iterator = infos.iterator();

		while (iterator.hasNext()) {
			element = iterator.next();

			if (((z1.c_2) element).a.equals(featureName)) {
				matchingFeatures.add(element);
			}
		}

		if (matchingFeatures.isEmpty()) {
			throw new RuntimeException("Unknown feature ".concat(featureName));
		}

		iterator = matchingFeatures.iterator();

		do {
			if (!iterator.hasNext()) {
				return false;
			}

			element = iterator.next();
			info = (z1.c_2) element;

		} while (!info.a() && !info.b());

		return true;
	}


	public static boolean hasExternalGamepad() {

		int[] deviceIds = InputDevice.getDeviceIds();

		for (int deviceId : deviceIds) {
			InputDevice device = InputDevice.getDevice(deviceId);
			// Joystick-class devices whose name contains "touchscreen" are not counted as
			// gamepads.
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
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	public static void logError(BaseActivity activity, String message, Throwable error) {
		Log.e(activity.getClass().getSimpleName(), message, error);
	}


	public static Typeface applyFontWeightAdjustment(Configuration configuration, Typeface typeface) {
		// Integer.MAX_VALUE is the platform's "undefined" adjustment. The result is clamped to
		// 1..1000, for example 400 + 300 = 700 and 900 + 300 = 1000. null means no adjusted
		// typeface applies.
		if (Build.VERSION.SDK_INT >= 31 && configuration.fontWeightAdjustment != Integer.MAX_VALUE && configuration.fontWeightAdjustment != 0 && typeface != null) {
			int weight = typeface.getWeight();
			return Typeface.create(
				typeface,
				MathHelper.clamp(configuration.fontWeightAdjustment + weight, 1, 1000),
				typeface.isItalic()
			);
		} else {
			return null;
		}
	}


	/**
	 * Returns the version written by writeSerialVersion. A missing Integer.MAX_VALUE marker raises
	 * an IOException that lands in the catch below. If the stream supports mark, it is rewound to
	 * the mark and version 0 is returned. Otherwise the read fails.
	 */
	public static int readSerialVersion(ObjectInputStream objIs) throws IOException {
		int i;

		objIs.mark(16);
		try {
			int l = objIs.readInt();
			if (objIs.readInt() != Integer.MAX_VALUE) {
				throw new IOException("Serialization marked not found!");
			}

			i = l;
		} catch (IOException e) {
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

			// Log level grows with duration: under 10 ms debug, under 100 ms info, otherwise warn.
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

			// Checked exceptions from the callable are wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}


	/**
	 * Output format: gzip of an object stream holding the class name (UTF), then the object's own
	 * serializeTo payload.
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

		// The bytes are read only after try-with-resources has closed the streams. Closing writes
		// the gzip trailer, and reading earlier would give truncated data.
		return byteOs.toByteArray();
	}


	public abstract boolean isReady();

	public abstract View findViewById(int id);

}
