/*
 * Keeps a static registry of addition objects keyed by class name, runs named jobs on them by
 * reflection and passes every activity lifecycle hook to each of them in registration order,
 * because the map is a LinkedHashMap. Results travel the other way. An addition calls handleEvent,
 * which packs alternating strings into a map and passes it to the single listener the game
 * installed with setEventListener. A separate key-to-bytes store lets the game park binary data
 * under a key for an addition to pick up later. All of this state is static, and no method here
 * takes a lock.
 */
package com.privirix.sdk;

import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins the game to the additions: the game runs their jobs by name through callFunction, and
 * their results come back to it as events through the listener that it sets.
 */
public class AdditionManager {
	/** Receives each event with its code (a QCErrorCode ordinal) and key/value pairs. */
	public interface EventListener {
		void onEvent(String event, int code, Map<String, String> params);
	}

	/** One addition a class: registering another of the same class replaces it. */
	private static final Map<String, QCAddition> additions = new LinkedHashMap<String, QCAddition>();
	/**
	 * Holds bytes stored with SetPrepareData until RemovePrepareData removes them, and a later put
	 * under the same key replaces the earlier bytes. For example, the share test stores a PNG
	 * under "shot" and expects the share job to have removed it afterwards.
	 */
	private static final Map<String, byte[]> prepareData = new HashMap<String, byte[]>();
	/**
	 * There is only one listener, so setEventListener replaces any earlier one. While it is null,
	 * handleEvent only logs the event and drops it.
	 */
	private static EventListener eventListener;

	public static void addAddition(QCAddition addition) {
		// Registering a second instance of the same class replaces the first. The entry keeps its
		// original position, because re-putting a key does not change a LinkedHashMap's insertion
		// order.
		additions.put(addition.getClass().getName(), addition);
	}

	public static void setEventListener(EventListener listener) {
		eventListener = listener;
	}

	/**
	 * Runs, on the calling thread, the public method name(Map) of each registered addition that
	 * has one. What the method throws reaches the caller.
	 */
	public static void callFunction(String name, Map<String, String> params) {
		QCLogger.d("callFunction " + name + " " + params);
		for (QCAddition addition : additions.values()) {
			Method method;
			try {
				// getMethod finds only public methods, inherited ones included, whose single
				// parameter is declared as Map. An addition without such a method is skipped
				// silently, so a name that matches no addition runs nothing and raises nothing.
				method = addition.getClass().getMethod(name, Map.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				// Every addition that has the method runs, in registration order; the loop does
				// not stop after the first match.
				method.invoke(addition, params);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so that the caller sees the addition's own Error
				// or RuntimeException. The tests rely on this to catch the SecurityException that
				// a trapped System.exit throws inside a job.
				if (e.getCause() instanceof Error)
					throw (Error) e.getCause();
				throw (RuntimeException) e.getCause();
			} catch (IllegalAccessException e) {
				QCLogger.w(e);
			}
		}
	}

	/** Hands a result to the game; keyValues alternate keys and values. */
	public static void handleEvent(String event, int code, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Reads pairs two strings at a time, so a trailing key without a value is dropped: ("a",
		// "1", "b") gives {a=1}. For a repeated key, the last value wins.
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		QCLogger.d("event " + event + " " + code + " " + params);
		if (eventListener != null)
			eventListener.onEvent(event, code, params);
	}

	public static void SetPrepareData(String key, byte[] data) {
		prepareData.put(key, data);
	}

	public static byte[] GetPrepareData(String key) {
		return prepareData.get(key);
	}

	public static void RemovePrepareData(String key) {
		prepareData.remove(key);
	}

	public static void onCreate(Bundle savedInstanceState) {
		// This and every other lifecycle hook visit the additions in the order they were
		// registered.
		for (QCAddition addition : additions.values())
			addition.onCreate(savedInstanceState);
	}

	public static void onStart() {
		for (QCAddition addition : additions.values())
			addition.onStart();
	}

	public static void onRestart() {
		for (QCAddition addition : additions.values())
			addition.onRestart();
	}

	public static void onResume() {
		for (QCAddition addition : additions.values())
			addition.onResume();
	}

	public static void onPause() {
		for (QCAddition addition : additions.values())
			addition.onPause();
	}

	public static void onStop() {
		for (QCAddition addition : additions.values())
			addition.onStop();
	}

	public static void onDestroy() {
		for (QCAddition addition : additions.values())
			addition.onDestroy();
	}
}
