package com.solraren.ainuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.solraren.ainuo.activitya.LoginActivity;
import com.solraren.ainuo.activitya.MainActivity;
import com.solraren.ainuo.activitya.R;
import com.solraren.ainuo.activitya.SelectBabysActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import teacherservice.TeacherService;

/**
 * Base of the tests: a fresh TeacherService stand-in for each test, the app pointed at it, and
 * helpers that drive the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** A TeacherService given with -Dainuo.serverUrl (README) is used instead of a fresh one. */
	private static final String GIVEN_SERVER = System.getProperty("ainuo.serverUrl");
	protected TeacherService service;

	/**
	 * The host's media scanner: for an app targeting below Android 11 the platform has it scan
	 * the file (arg) that a camera intent writes to. It names the file as it is.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startService() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		if (GIVEN_SERVER == null) {
			service = TeacherService.start(0);
			System.setProperty("ainuo.serverUrl", service.url());
		}
	}

	@After
	public void stopService() {
		if (service != null) {
			service.stop();
			System.clearProperty("ainuo.serverUrl");
		}
	}

	/** Turns the device's network off or on. */
	protected static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper, its clock 10 ms a step, until the condition holds, failing after ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next screen the activity started, checked to be of the given class unless it is null. */
	protected static Intent waitForStarted(Activity from, Class<?> screen) {
		Intent[] started = new Intent[1];
		waitFor("start of " + (screen == null ? "a screen" : screen.getSimpleName()), () -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				started[0] = next;
			}
			return started[0] != null;
		});
		if (screen != null) {
			assertEquals(screen.getName(), started[0].getComponent().getClassName());
		}
		return started[0];
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in as the seeded teacher through the login screen and opens the home screen it starts. */
	protected MainActivity loginToMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_login_username)).setText("teacher");
		((TextView) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		return open(MainActivity.class, waitForStarted(login, MainActivity.class));
	}

	/** Taps the home screen's entry of that text and opens the screen it starts. */
	protected static <T extends Activity> T openEntry(MainActivity main, String text, Class<T> screen) {
		findByText(main.findViewById(R.id.ll_main_entries), text).performClick();
		return open(screen, waitForStarted(main, screen));
	}

	/**
	 * Taps the add screen's chooser, picks the babies at those positions on the SelectBabysActivity
	 * it starts, and hands the choice back.
	 */
	protected static void chooseBabys(Activity add, int chooser, int... positions) {
		add.findViewById(chooser).performClick();
		Intent choose = waitForStarted(add, SelectBabysActivity.class);
		SelectBabysActivity select = open(SelectBabysActivity.class, choose);
		ListView babys = (ListView) select.findViewById(R.id.lv_selectbabys);
		waitFor("babies", () -> babys.getAdapter() != null);
		for (int position : positions) {
			babys.performItemClick(null, position, position);
		}
		select.findViewById(R.id.btn_selectbabys_next).performClick();
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	protected static View findByText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String userid() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).getString("userid", "");
	}
}
