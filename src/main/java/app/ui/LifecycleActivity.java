/*
 * Plain Activity that acts as a LifecycleOwner and a KeyEventDispatcher.Component. ReportFragment,
 * injected in onCreate, drives lifecycleRegistry with the activity's lifecycle events. Key events
 * get a pass before the view hierarchy, then normal dispatch.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import androidx.collection.SimpleArrayMap;
import androidx.core.view.KeyEventDispatcher;

public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
	private SimpleArrayMap<Class<Object>, Object> extras = new SimpleArrayMap<>();
	private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

	public boolean dispatchKeyEvent(KeyEvent event) {
		View decor = getWindow().getDecorView();
		boolean called;

		if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
			called = true;
		} else {
			// Passing this as the Component lets KeyEventDispatcher reach Activity's own dispatch
			// through superDispatchKeyEvent, instead of calling back into this override and
			// looping.
			called = KeyEventDispatcher.dispatchKeyEvent(this, decor, this, event);
		}

		return called;
	}

	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		View decor = getWindow().getDecorView();
		boolean called;

		if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
			called = true;
		} else {
			called = super.dispatchKeyShortcutEvent(event);
		}

		return called;
	}

	@SuppressLint("RestrictedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportFragment.injectIfNeededIn(this);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Marks the lifecycle CREATED before state is saved, so observers stop treating the
		// activity as started once its state may be stored.
		lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
		super.onSaveInstanceState(outState);
	}

	public Lifecycle getLifecycle() {
		return lifecycleRegistry;
	}

	@Override
	public boolean superDispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
}
