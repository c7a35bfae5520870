/*
 * Hosts a LogFragment in a bare FragmentActivity, makes a LogEvent that forwards to the fragment's
 * LogView the Logger's sink, and logs three lines. It then checks the view's text line by line: a
 * known priority, an error with a null throwable, and priority 42, which has no name. That last
 * line is checked only by its prefix.
 */
package com.lorvalio.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Log view: lines logged through Logger show in the LogFragment's LogView, in the chain's order. */
@RunWith(LorvalioTestRunner.class)
public class LogViewTest {

	@Test
	public void loggedLinesShowInTheLogView() {
		TestServer.get();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout host = new FrameLayout(activity);
		// An id different from android.R.id.content, so the fragment's container cannot be
		// confused with the window's own content frame.
		host.setId(android.R.id.content + 1);
		activity.setContentView(host);
		LogFragment fragment = new LogFragment();
		activity.getSupportFragmentManager().beginTransaction().add(host.getId(), fragment).commitNow();

		LogEvent first = new LogEvent();
		// The chain ends at the view, so each logged line passes through the LogEvent first.
		first.setNext(fragment.getLogView());
		Logger.setLogEvent(first);
		Logger.i("Start", "splash shown");
		Logger.e("Http", "no answer", null);
		Logger.println(42, "Odd", "unknown priority", null);
		// A short settle lets any writes the view posts to the main looper run before its text is
		// read.
		TestServer.settle(100);

		String[] lines = fragment.getLogView().getText().toString().trim().split("\n");
		assertEquals(3, lines.length);
		assertEquals("INFO\tStart\tsplash shown", lines[0].trim());
		assertEquals("ERROR\tHttp\tno answer", lines[1].trim());
		assertTrue(lines[2].trim().startsWith("Odd\tunknown priority"));
	}
}
