/*
 * Drives the home screen against the test's TeacherService after logging in through loginToMain.
 * Each test reads state through the shown views, the latest toast or dialog, shared preferences,
 * and the server's recorded requests and data. Dialog content is reached through Robolectric
 * shadows. Every wait goes through waitFor, so the main looper runs the app's callbacks in
 * between.
 */
package com.solraren.ainuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.solraren.ainuo.activitya.LoginActivity;
import com.solraren.ainuo.activitya.MainActivity;
import com.solraren.ainuo.activitya.R;
import com.solraren.ainuo.common.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The home screen. */
public class HomeTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text fields of a dialog built from a form, in order. */
	private static EditText field(AlertDialog dialog, int index) {
		// seen counts only EditText children, so labels or buttons in the form do not shift the
		// index; index 1 is the second EditText.
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		int seen = 0;
		for (int i = 0; i < form.getChildCount(); i++) {
			if (form.getChildAt(i) instanceof EditText && seen++ == index) {
				return (EditText) form.getChildAt(i);
			}
		}
		throw new AssertionError("no field " + index);
	}

	@Test
	public void homeShowsTheTeacherScoreAttendanceAndUnreadNotices() {
		MainActivity main = loginToMain();
		// The score line has to show both score and attendance rate, and the same rate is expected
		// to be saved under class_Attendance.
		waitFor("score", () -> text(main, R.id.tv_main_score).equals("积分：120    出勤率：25%"));
		assertEquals("25%", prefs("MAP_SHARE_LOGIN_TAG").getString("class_Attendance", ""));
		waitFor("unread count", () -> findByText(main.findViewById(R.id.ll_main_entries), "校园公告（10条未读）") != null);
	}

	@Test
	public void aLessonsTimesAreChangedUnlessTheyClashOrEndBeforeTheyStartAndItKeepsItsCourse() {
		MainActivity main = loginToMain();
		LinearLayout lessions = (LinearLayout) main.findViewById(R.id.ll_main_lessions);
		// The seeded day has two lessons; tapping the second opens its edit dialog.
		waitFor("lessons", () -> lessions.getChildCount() == 2);
		lessions.getChildAt(1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner courses = (Spinner) dialog.findViewById(R.id.sp_dialog_lessionmodify);
		// The spinner fills with the three seeded courses only after a load, so the test waits
		// before editing.
		waitFor("courses", () -> courses.getAdapter() != null && courses.getAdapter().getCount() == 3);
		EditText start = (EditText) dialog.findViewById(R.id.et_dialog_lessionmodify_starttime);
		EditText stop = (EditText) dialog.findViewById(R.id.et_dialog_lessionmodify_stoptime);

		// A stop time earlier than the start time is refused first.
		start.setText("10:00");
		stop.setText("09:00");
		dialog.findViewById(R.id.btn_dialog_lessionmodify_ok).performClick();
		waitForToast("上课时间不能大于下课时间!");

		// 08:00 to 09:40 overlaps the other lesson, so the change is refused and the dialog stays
		// open.
		start.setText("08:00");
		stop.setText("09:40");
		dialog.findViewById(R.id.btn_dialog_lessionmodify_ok).performClick();
		waitForToast("课程时间有冲突，请检查");
		assertTrue(dialog.isShowing());

		// A free slot closes the dialog, and the row shows the new times while keeping the same
		// course and teacher.
		start.setText("10:20");
		stop.setText("11:05");
		dialog.findViewById(R.id.btn_dialog_lessionmodify_ok).performClick();
		waitForToast("修改课程成功");
		assertFalse(dialog.isShowing());
		waitFor("changed lesson", () -> ((TextView) lessions.getChildAt(1)).getText().toString()
				.equals("10:20-11:05  美术  李老师"));

		// without a course list nothing is sent
		service.courses.clear();
		lessions.getChildAt(0).performClick();
		Dialog empty = ShadowDialog.getLatestDialog();
		Spinner none = (Spinner) empty.findViewById(R.id.sp_dialog_lessionmodify);
		waitFor("no courses", () -> none.getAdapter() != null && none.getAdapter().getCount() == 0);
		// Counting the requests before the tap proves that the refusal sends nothing.
		int sent = service.requests.size();
		empty.findViewById(R.id.btn_dialog_lessionmodify_ok).performClick();
		waitForToast("课程尚未加载，请稍后重试");
		assertEquals(sent, service.requests.size());
	}

	@Test
	public void aRequiredUpdateIsOfferedDownloadedAndHandedToTheInstaller() {
		// A newest build of 2 makes the check at login find a required update.
		service.newestBuild = 2;
		MainActivity main = loginToMain();
		waitFor("update offer", () -> latestAlert() != null && "修复了已知问题".equals(
				shadowOf(latestAlert()).getMessage().toString()));
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Null accepts any started screen; the checks below identify the installer intent by its
		// action and the APK MIME type.
		Intent install = waitForStarted(main, null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named in the intent has to hold all 300000 bytes.
		assertEquals(300000, new File(install.getData().getPath()).length());
	}

	@Test
	public void aCheckWithNothingNewerSaysSo() {
		MainActivity main = loginToMain();
		findByText(main.findViewById(R.id.ll_main_entries), "检查更新").performClick();
		waitForToast("暂无更新版本！");
	}

	@Test
	public void theFirstPasswordIsChangedOnceTheOldOneIsRight() {
		loginToMain();
		// Login leaves a first-password dialog open; field 0 takes the old password and field 1
		// the new one.
		AlertDialog dialog = latestAlert();
		// Only the new password is filled, so the empty old one is refused.
		field(dialog, 1).setText("654321");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("密码不能为空");

		field(dialog, 0).setText("wrong");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("原密码错误");

		field(dialog, 0).setText("123456");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("密码修改成功");
		assertEquals("654321", prefs("MAP_SHARE_LOGIN_TAG").getString("MAP_LOGIN_PASSWORD", ""));
		// No recorded request may contain the new password's text.
		assertTrue(service.requests.stream().noneMatch(request -> request.contains("654321")));
		// the saved password logs in again, and the password now counts as changed
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A new login screen logs in with the saved password and passes isUpdated as true to home.
		assertTrue(waitForStarted(next, MainActivity.class).getBooleanExtra("isUpdated", false));
	}

	@Test
	public void logoutReturnsToALoginThatWaits() {
		MainActivity main = loginToMain();
		findByText(main.findViewById(R.id.ll_main_entries), "退出登录").performClick();
		waitForStarted(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A condition that holds at once still runs the looper one step, so a pending auto-login
		// would have started by now.
		waitFor("idle", () -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aLoginElsewhereLeadsBackToTheLogin() {
		loginToMain();
		// Simulates the chat layer reporting a login from another device; the app then starts a
		// screen carrying the conflict flag.
		BaseApplication.hxSDKHelper.conflict();
		Intent conflict = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(conflict.getBooleanExtra("conflict", false));
		MainActivity main = open(MainActivity.class, conflict);
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStarted(main, LoginActivity.class);
		// Confirming the alert marks the session as logged out in LOG_OUT_SP.
		assertEquals("true", prefs("LOG_OUT_SP").getString("islogout", ""));
	}

	@Test
	public void myInformationIsSavedOnTheServerAndShown() throws Exception {
		MainActivity main = loginToMain();
		findByText(main.findViewById(R.id.ll_main_entries), "我的信息").performClick();
		AlertDialog dialog = latestAlert();
		((ViewGroup) shadowOf(dialog).getView()).getChildAt(0).performClick();
		// Tapping the dialog's first child starts the photo album, whose intent is needed to
		// return a result.
		Intent album = waitForStarted(main, PhotoAlbumActivity.class);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A small real PNG is written so that the picked photo is a readable image file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Item item = new Item();
		item.setPhotoPath(photo.getPath());
		ArrayList<Item> picked = new ArrayList<Item>();
		picked.add(item);
		// Returns the album's result as if the user had picked that file.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("fileNames", picked));
		field(dialog, 0).setText("2000-01-01");
		field(dialog, 1).setText("天天向上 ok");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("保存成功");
		assertEquals("生日：2000-01-01    签名：天天向上 ok", text(main, R.id.tv_main_info));
		// The signature is checked on the server's teacher record as well as on screen.
		assertEquals("天天向上 ok", service.teacher.get("signature"));
	}

	@Test
	public void theDaysCookbookIsShownOneMealALine() {
		MainActivity main = loginToMain();
		findByText(main.findViewById(R.id.ll_main_entries), "今日食谱").performClick();
		waitFor("cookbook", () -> latestAlert() != null && "今日食谱".equals(shadowOf(latestAlert()).getTitle().toString()));
		// Meals are joined by newlines, with breakfast first.
		assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith("早餐：牛奶、鸡蛋\n午餐："));
	}
}
