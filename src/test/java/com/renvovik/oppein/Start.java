/*
 * Starts the app's launcher activity under Robolectric, the one the package manager names for this
 * package. It then prints the stub server URL, the Application class and a tree of the first
 * screen's visible views. settle() from AppTest runs between the launch and the printing, so
 * whatever the screen shows after startup work is what gets printed.
 */
package com.renvovik.oppein;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the stub server comes up, Android's steps run as on a device (the Application named in the
 * manifest, then the launcher screen), and the first screen's views are printed. Not part of `mvn test`.
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so the screen started here
		// follows whatever the manifest declares rather than a class fixed in the test.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The component's class is loaded by name and must be an Activity; setup() takes it
		// through create, start and resume before get() returns it.
		Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		settle();
		System.out.println("stub server: " + server.baseUrl() + ", application: " + app.getClass().getName());
		System.out.println("first screen: " + first.getClass().getName());
		print(first.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the app's own resource package, are looked up;
		// framework ids and generated ids get an empty name and are never passed to
		// getResourceEntryName.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Text views always print, even with a blank id; the hint is added only when the text
			// is empty, e.g. an empty field prints `: "" (hint "...")`.
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": \"" + t.getText() + "\"" + (t.getText().length() == 0 && t.getHint() != null ? " (hint \"" + t.getHint() + "\")" : ""));
		} else if (!id.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children are indented one more step only under a named view, so unnamed layout
				// wrappers add no depth.
				print(((ViewGroup) v).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
			}
		}
	}
}
