/*
 * Tests the weekly-activity list, its detail screen and its add form against the fake service that
 * AppTest provides. The list tests page forward with onLoadMore and start over with onRefresh, and
 * they count rows without the list's footer views. The form test submits after each field is
 * filled and expects one refusal per field that is still empty. The last test chains the screens:
 * the list opens the add screen, the add screen's RESULT_OK is handed back to the list with
 * receiveResult, and the new entry must then head the list.
 */
package com.solraren.ainuo.activitya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solraren.ainuo.AppTest;
import com.solraren.ainuo.view.PullPushListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Weekly activities. */
public class HuodongTest extends AppTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Footer views are subtracted so that only data rows count. For example, 10 items plus one
	 * footer view give 11, and 11 - 1 = 10. The adapter null check lets this be polled before the
	 * first load has set an adapter.
	 */
	private static void waitForRows(PullPushListView list, int rows) {
		waitFor(rows + " rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
	}

	/**
	 * A fresh row view is built from the adapter for the given position, so rows that are not laid
	 * out on screen can be read too.
	 */
	private static String rowTitle(PullPushListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_hd_zhuti)).getText().toString();
	}

	@Test
	public void activitiesArePagedUntilAnEmptyPageAndARefreshStartsAgain() {
		HuodongActivity huodong = openEntry(loginToMain(), "每周活动", HuodongActivity.class);
		PullPushListView list = (PullPushListView) huodong.findViewById(R.id.lv_huodong);
		// The paging trace is as follows. Page one gives 10 rows and page two adds 2 to make 12.
		// The third load finds an empty page and toasts. A refresh then starts again from page
		// one, and one load-more brings back the same 12.
		waitForRows(list, 10);
		huodong.onLoadMore();
		waitForRows(list, 12);
		huodong.onLoadMore();
		waitForToast("没有更多数据...");
		// Clearing the toast makes the next assertion prove that a new toast was shown, not the
		// one left over.
		ShadowToast.reset();
		huodong.onLoadMore();
		// This is checked without waiting: once the empty page has been reached, a further
		// load-more must answer synchronously.
		assertEquals("没有更多数据...", ShadowToast.getTextOfLatestToast());
		huodong.onRefresh();
		waitForRows(list, 10);
		huodong.onLoadMore();
		waitForRows(list, 12);

		assertEquals("主题：活动1", rowTitle(list, 0));
		// Position 1 is the second row. Its itemId extra is "2", because row 0 holds activity 1.
		list.performItemClick(null, 1, 1);
		Intent info = waitForStarted(huodong, HuodongInfoActivity.class);
		assertEquals("2", info.getStringExtra("itemId"));
	}

	@Test
	public void anActivityIsShownWithItsLongTextsUnescaped() {
		HuodongInfoActivity info = open(HuodongInfoActivity.class, new Intent().putExtra("itemId", "3"));
		// The detail arrives after the screen opens, so the test waits for the name. The other
		// fields are then asserted without waiting, so they must be set no later than the name.
		waitFor("detail", () -> text(info, R.id.tv_huodong_info_name).equals("活动3"));
		assertEquals("2026/11/3 9:00:00", text(info, R.id.tv_huodong_info_date));
		assertEquals("操场", text(info, R.id.tv_huodong_info_location));
		assertEquals("先热身，再游戏", text(info, R.id.tv_huodong_info_process));
		// As the test's name says, these long texts must appear unescaped, as plain characters.
		assertEquals("锻炼身体 (体能)", text(info, R.id.tv_huodong_info_yiyi));
		assertEquals("很好", text(info, R.id.tv_huodong_info_pingjia));
	}

	/**
	 * The refusal is asserted right after the click, so the form's check must run synchronously,
	 * before any request is sent.
	 */
	private static void submit(HuodongAddActivity add, String refusal) {
		add.rl_forward.performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachFieldIsRequiredInTurn() {
		HuodongAddActivity add = open(HuodongAddActivity.class, new Intent());
		submit(add, "活动名称不能为空！");
		((EditText) add.findViewById(R.id.et_huodongadd_title)).setText("春游");
		submit(add, "活动时间不能为空！");
		((EditText) add.findViewById(R.id.et_huodongadd_date)).setText("2026-12-20 09:00");
		submit(add, "活动地点不能为空！");
		((EditText) add.findViewById(R.id.et_huodongadd_location)).setText("公园");
		submit(add, "参与人不能为空！");
		((EditText) add.findViewById(R.id.et_huodongadd_peoples)).setText("全班");
		submit(add, "活动过程不能为空！");
		((EditText) add.findViewById(R.id.et_huodongadd_process)).setText("坐车去公园");
		submit(add, "活动意义不能为空！");
		((EditText) add.findViewById(R.id.et_huodongadd_yiyi)).setText("亲近自然");
		submit(add, "活动评价不能为空！");
	}

	@Test
	public void anActivityAddedWithThePickersDateAppearsOnTheList() {
		HuodongActivity huodong = open(HuodongActivity.class, new Intent());
		PullPushListView list = (PullPushListView) huodong.findViewById(R.id.lv_huodong);
		waitForRows(list, 10);
		huodong.rl_forward.performClick();
		Intent addIntent = waitForStarted(huodong, HuodongAddActivity.class);
		HuodongAddActivity add = open(HuodongAddActivity.class, addIntent);
		((EditText) add.findViewById(R.id.et_huodongadd_title)).setText("春游");
		// Clicking the date field opens a picker dialog. Accepting it must fill the field in
		// yyyy-MM-dd HH:mm form, which the regex checks instead of a fixed value.
		add.findViewById(R.id.et_huodongadd_date).performClick();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("picked date", () -> text(add, R.id.et_huodongadd_date).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		((EditText) add.findViewById(R.id.et_huodongadd_location)).setText("公园");
		((EditText) add.findViewById(R.id.et_huodongadd_peoples)).setText("全班");
		((EditText) add.findViewById(R.id.et_huodongadd_process)).setText("坐车去公园");
		((EditText) add.findViewById(R.id.et_huodongadd_yiyi)).setText("亲近自然");
		((EditText) add.findViewById(R.id.et_huodongadd_pingjia)).setText("开心");
		add.rl_forward.performClick();
		waitForToast("信息提交成功");
		// The add screen must finish on its own after the success toast and leave RESULT_OK as its
		// result.
		waitFor("add screen closes", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Robolectric delivers no activity results by itself, so the add screen's result is handed
		// to the list, which must then reload.
		shadowOf(huodong).receiveResult(addIntent, Activity.RESULT_OK, null);
		// The count > 1 guard keeps rowTitle from reading row 0 while the list is still empty
		// during the reload.
		waitFor("new activity on top", () -> list.getAdapter().getCount() > 1 && rowTitle(list, 0).equals("主题：春游"));
	}
}
