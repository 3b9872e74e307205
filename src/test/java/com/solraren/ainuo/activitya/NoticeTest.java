/*
 * Tests class notices (list, paging and add form) and school notices (pull-up paging, read marks
 * and the unread count on the main screen). Detail screens are WebViews, so each check compares
 * the URL loaded, built from the fake service's base URL. Tests reshape the service's notice lists
 * first to set how many pages exist. Results between screens are passed back with receiveResult,
 * because Robolectric delivers none by itself.
 */
package com.solraren.ainuo.activitya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solraren.ainuo.AppTest;
import com.solraren.ainuo.view.PullPushListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/** Class notices, adding one, school notices. */
public class NoticeTest extends AppTest {

	private static int rows(PullPushListView list) {
		// Returns 0 while no adapter is set, so it can be polled before the first load. Footer
		// views are not counted.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static View row(PullPushListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String loadedUrl(Activity screen, int webView) {
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void aClassNoticeOpensItsPageWithPlusMeaningAnd() {
		TongzhiListActivity tongzhi = openEntry(loginToMain(), "班级通知", TongzhiListActivity.class);
		PullPushListView list = (PullPushListView) tongzhi.findViewById(R.id.lv_tongzhilist);
		waitFor("notices", () -> rows(list) == 1);
		View notice = row(list, 0);
		assertEquals("家长会通知", text(notice, R.id.tv_tongzhilist_title));
		assertEquals("2026/12/1", text(notice, R.id.tv_tongzhilist_date));
		notice.findViewById(R.id.ll_tongzhilist).performClick();
		TongzhiDetailActivity detail = open(TongzhiDetailActivity.class, waitForStarted(tongzhi, TongzhiDetailActivity.class));
		// The detail URL replaces the service path with page/class plus the notice id and user id.
		// For example, .../TeacherService.asmx/ becomes .../page/class?id=1&userid=1.
		assertEquals(service.url().replace("TeacherService.asmx/", "page/class?id=1&userid=1"),
				loadedUrl(detail, R.id.wv_tongzhi_detail));
		tongzhi.onLoadMore();
		// With one notice the first page is short, and a further load reports that there is no
		// more.
		waitForToast("没有更多数据...");
	}

	@Test
	public void aPageOfClassNoticesNotLoadedOfflineIsAskedForAgain() {
		// The first notice is copied ten times, giving eleven: a full first page of 10 and a
		// second page of 1.
		for (int i = 2; i <= 11; i++) {
			service.classNotices.add(new HashMap<String, String>(service.classNotices.get(0)));
		}
		TongzhiListActivity tongzhi = open(TongzhiListActivity.class, new Intent());
		PullPushListView list = (PullPushListView) tongzhi.findViewById(R.id.lv_tongzhilist);
		waitFor("notices", () -> rows(list) == 10);
		network(false);
		// Offline, load-more toasts at once. Back online, the same call must fetch page 2 and
		// reach 11 rows, so the failed attempt did not skip that page.
		tongzhi.onLoadMore();
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		network(true);
		tongzhi.onLoadMore();
		waitFor("page 2", () -> rows(list) == 11);
	}

	@Test
	public void anEmptyFirstPageSaysThereIsNoMore() {
		// With no notices at all, opening the list itself toasts that there is no more and leaves
		// zero rows.
		service.classNotices.clear();
		TongzhiListActivity tongzhi = open(TongzhiListActivity.class, new Intent());
		waitForToast("没有更多数据...");
		assertEquals(0, rows((PullPushListView) tongzhi.findViewById(R.id.lv_tongzhilist)));
	}

	@Test
	public void aClassNoticeNeedsATitleThenATextAndJoinsTheList() {
		TongzhiListActivity tongzhi = open(TongzhiListActivity.class, new Intent());
		PullPushListView list = (PullPushListView) tongzhi.findViewById(R.id.lv_tongzhilist);
		waitFor("notices", () -> rows(list) == 1);
		tongzhi.rl_forward.performClick();
		Intent addIntent = waitForStarted(tongzhi, TongzhiAddActivity.class);
		TongzhiAddActivity add = open(TongzhiAddActivity.class, addIntent);
		add.rl_forward.performClick();
		assertEquals("通知标题不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_tongzhi_add_title)).setText("明天春游");
		add.rl_forward.performClick();
		assertEquals("通知内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_tongzhi_add_content)).setText("请带水壶");
		// a notice not sent can still be corrected
		network(false);
		add.rl_forward.performClick();
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// After the offline failure both inputs stay enabled, so the text can be edited before the
		// retry.
		assertTrue(add.findViewById(R.id.et_tongzhi_add_title).isEnabled());
		assertTrue(add.findViewById(R.id.et_tongzhi_add_content).isEnabled());
		network(true);
		add.rl_forward.performClick();
		waitForToast("信息提交成功");
		waitFor("add screen closes", add::isFinishing);
		// The add screen's own result code is passed on as it is, not assumed.
		shadowOf(tongzhi).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		waitFor("new notice", () -> rows(list) == 2 && text(row(list, 0), R.id.tv_tongzhilist_title).equals("明天春游"));
	}

	/** Scrolls to the end of the list, then drags a row in its middle up by 300 px, as a finger would. */
	private static void pullUp(PullPushListView list) {
		// Selecting the last item scrolls to the end, and the drag waits until that item is laid
		// out so it happens at the end of the list.
		list.setSelection(list.getCount() - 1);
		waitFor("the end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The drag starts at the middle child's centre. Each of the five steps after the down
		// event moves 60 px up and 10 ms later, so 5 × 60 = 300 px in total, and step 5 is the up
		// event.
		View row = list.getChildAt(list.getChildCount() / 2);
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		for (int step = 0; step <= 5; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, action, x, y - step * 60, 0));
		}
	}

	@Test
	public void aPullUpOnTheSchoolNoticesLoadsTheNextPageUntilThereIsNoMore() {
		GonggaoListActivity gonggao = open(GonggaoListActivity.class, new Intent());
		PullPushListView list = (PullPushListView) gonggao.findViewById(R.id.plv_gonggaolist);
		// The first pull-up adds a page of 2 to reach 12. The second finds nothing, toasts, and
		// leaves the count at 12.
		waitFor("notices", () -> rows(list) == 10);
		pullUp(list);
		waitFor("page 2", () -> rows(list) == 12);
		pullUp(list);
		waitForToast("没有更多数据...");
		assertEquals(12, rows(list));
	}

	@Test
	public void schoolNoticesShowTheirMarksAndReadingOneLowersTheUnreadCount() throws Exception {
		MainActivity main = loginToMain();
		// The main screen's entry label carries the unread count, which appears only after login,
		// so the test waits for the text that shows 10.
		waitFor("unread count", () -> findByText(main.findViewById(R.id.ll_main_entries), "校园公告（10条未读）") != null);
		GonggaoListActivity gonggao = openEntry(main, "校园公告（10条未读）", GonggaoListActivity.class);
		PullPushListView list = (PullPushListView) gonggao.findViewById(R.id.plv_gonggaolist);
		waitFor("notices", () -> rows(list) == 10);
		View read = row(list, 0);
		View unread = row(list, 2);
		// The date is shown as month-day. Row 0 must show the read icon and row 2 the unread icon.
		assertEquals("12-01", text(read, R.id.tv_gonggaolist_date));
		assertEquals(R.drawable.icon_tongzhi_readed, shadowOf(((ImageView) read.findViewById(R.id.iv_gonggaolist_left))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_tongzhi_unreaded, shadowOf(((ImageView) unread.findViewById(R.id.iv_gonggaolist_left))
				.getDrawable()).getCreatedFromResId());

		unread.findViewById(R.id.rl_gonggaolist).performClick();
		GonggaoDetailActivity detail = open(GonggaoDetailActivity.class, waitForStarted(gonggao, GonggaoDetailActivity.class));
		String page = loadedUrl(detail, R.id.wv_gonggao_detail);
		// School details use page/school with the string id s3 and the user id.
		assertEquals(service.url().replace("TeacherService.asmx/", "page/school?id=s3&userid=1"), page);
		// the host's WebView does not fetch pages: fetch it as the WebView would
		InputStream in = new URL(page).openStream();
		// The body is not checked; only the request is made.
		in.readAllBytes();
		in.close();

		// Back must finish the list with RESULT_OK. That result is then handed to the main screen
		// with the list's own intent, and the label must drop to 9 unread.
		gonggao.rl_back.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gonggao).getResultCode());
		shadowOf(main).receiveResult(gonggao.getIntent(), Activity.RESULT_OK, null);
		waitFor("lower unread count", () -> findByText(main.findViewById(R.id.ll_main_entries), "校园公告（9条未读）") != null);
	}
}
