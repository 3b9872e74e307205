/*
 * Drives the about screen and two test screens through Robolectric, checking what they show and
 * which URLs their WebViews load. The about test logs in to the main screen and then follows each
 * click into the screen it started, so each check relies on the intent the previous click
 * produced. The test screens are opened directly with empty intents.
 */
package com.solraren.ainuo.activitya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.ainuo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** About pages and the test screens. */
public class AboutTest extends AppTest {

	/**
	 * Robolectric's WebView fetches nothing, so the URL last passed to its shadow is what a page
	 * check can compare.
	 */
	private static String loadedUrl(Activity screen, int webView) {
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheIntroductionAndTheWebsite() {
		NewAboutActivity about = openEntry(loginToMain(), "关于", NewAboutActivity.class);
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_newabout_version)).getText().toString());
		about.findViewById(R.id.rl_newabout_subject).performClick();
		// The click only records a started intent, and open builds the target screen from it so
		// that its WebView can be inspected.
		SummaryActivity summary = open(SummaryActivity.class, waitForStarted(about, SummaryActivity.class));
		assertEquals("http://cloud.school.example/services/introduction.html", loadedUrl(summary, R.id.wv_summary));
		about.findViewById(R.id.rl_newabout_website).performClick();
		WebSiteActivity website = open(WebSiteActivity.class, waitForStarted(about, WebSiteActivity.class));
		// The website screen uses the same wv_summary id for its WebView.
		assertEquals("http://school.example/index_teacher.html", loadedUrl(website, R.id.wv_summary));
	}

	@Test
	public void theTestScreensToggleMarksAndShowAScaledPage() {
		TestActivity test = open(TestActivity.class, new Intent());
		GridView grid = (GridView) test.findViewById(R.id.gv_test);
		// The grid is expected to hold ten cells. Cell 0 is built fresh from the adapter, so no
		// layout pass is needed.
		assertEquals(10, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView mark = (ImageView) cell.findViewById(R.id.iv_test_mark);
		// The mark starts as the launcher icon. Two clicks on the main image switch it to the left
		// arrow and then back, which shows that the mark toggles rather than being set once.
		assertEquals(R.drawable.ic_launcher, shadowOf(mark.getDrawable()).getCreatedFromResId());
		cell.findViewById(R.id.iv_test_main).performClick();
		assertEquals(R.drawable.icon_main_left, shadowOf(mark.getDrawable()).getCreatedFromResId());
		cell.findViewById(R.id.iv_test_main).performClick();
		assertEquals(R.drawable.ic_launcher, shadowOf(mark.getDrawable()).getCreatedFromResId());

		Test2Activity test2 = open(Test2Activity.class, new Intent());
		assertEquals("http://cloud.school.example", loadedUrl(test2, R.id.wv_test2));
		// Only the toast's prefix is compared, and the text after it is left unchecked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("i="));
	}
}
