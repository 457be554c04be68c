/*
 * Supplies default no-op lifecycle hooks for subclasses to override as needed. The jobs that
 * callFunction runs are not declared here; they are found by name on each subclass.
 */
package com.privirix.sdk;

import android.os.Bundle;

/**
 * Base class of the additions. AdditionManager forwards the activity's lifecycle to every
 * registered addition through these hooks, which do nothing unless overridden.
 */
public class QCAddition {
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
