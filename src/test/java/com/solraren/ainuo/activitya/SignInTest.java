/*
 * Robolectric tests of the sign-in, attendance, baby-month and my-class screens, run against the
 * service object inherited from AppTest. Each test reaches a screen through loginToMain and
 * openEntry by its menu label, or opens it directly with an empty Intent. It then waits for grids
 * and texts that load asynchronously before asserting. The expected values assume a class of four
 * babies in which only the first, id 11, has arrived today.
 */
package com.solraren.ainuo.activitya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.ainuo.AppTest;
import com.solraren.ainuo.bean.QDBabyItems;
import com.solraren.ainuo.view.CalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Sign-in, attendance, a baby's month, my class. */
public class SignInTest extends AppTest {

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Waits for an adapter and at least one laid-out child, because callers read cells through
	 * getChildAt, which gives null before layout.
	 */
	private static GridView loadedGrid(android.app.Activity screen, int id) {
		GridView grid = (GridView) screen.findViewById(id);
		waitFor("grid", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return grid;
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Opens the sign-in screen anew and reads which babies the service has as arrived. */
	private String arrivedOnServer() {
		GridView grid = loadedGrid(open(QiandaoActivity.class, new Intent()), R.id.gv_qiandao);
		StringBuilder arrived = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			QDBabyItems baby = (QDBabyItems) grid.getAdapter().getItem(i);
			// Names are appended in grid order with no separator, so a result of "小明" means that
			// baby alone is arrived.
			if (baby.getIsArrival().equals("1")) {
				arrived.append(baby.getName());
			}
		}
		return arrived.toString();
	}

	@Test
	public void signInSendsTheMarksMadeAndKeepsArrivedBabiesTheGridDoesNotShow() {
		// Adds 26 copies of the first baby, ids 21 to 46, and marks them all arrived today, giving
		// 30 babies with 27 arrived. Today's set must already exist in signIns, or the add fails
		// on null.
		Set<String> today = service.signIns.get(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		for (int id = 21; id <= 46; id++) {
			Map<String, String> baby = new HashMap<String, String>(service.babys.get(0));
			baby.put("id", String.valueOf(id));
			service.babys.add(baby);
			today.add(String.valueOf(id));
		}
		QiandaoActivity qiandao = openEntry(loginToMain(), "签到", QiandaoActivity.class);
		GridView grid = loadedGrid(qiandao, R.id.gv_qiandao);
		// There are more babies than cells laid out, so most added babies have no view, yet the
		// final check needs them sent as arrived.
		assertTrue(grid.getChildCount() < 30);
		TextView counts = (TextView) qiandao.findViewById(R.id.tv_qiandao);
		assertEquals("应到30人    实到27人    未到3人", text(counts));
		// Positions 0, 1 and 3 are babies 11, 12 and 14. Baby 11 is taken off and 12 and 14 are
		// put on, so arrived goes 27 - 1 + 2 = 28 and absent goes 3 - 2 + 1 = 2.
		tap(grid, 0);
		tap(grid, 1);
		tap(grid, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("应到30人    实到28人    未到2人", text(counts));
		assertEquals(0xff91ccba, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
		qiandao.rl_forward.performClick();
		waitForToast("上传成功。。。");
		// Expected result: 11 gone, 12 and 14 added, and all 26 added babies kept. Copying both
		// sides into HashSets makes order irrelevant.
		Set<String> marked = new HashSet<String>(List.of("12", "14"));
		for (int id = 21; id <= 46; id++) {
			marked.add(String.valueOf(id));
		}
		assertEquals(marked, new HashSet<String>(today));
	}

	@Test
	public void aBabyTakenOffIsSentAsNoLongerArrivedButNobodyMarkedSendsNothing() {
		// Taking off baby 11, the only arrived one, leaves nobody marked. That submit shows no
		// toast, and the service still has 小明 arrived.
		QiandaoActivity qiandao = open(QiandaoActivity.class, new Intent());
		tap(loadedGrid(qiandao, R.id.gv_qiandao), 0);
		qiandao.rl_forward.performClick();
		waitFor("a while", () -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("小明", arrivedOnServer());

		// with nothing loaded there is nothing to send
		network(false);
		open(QiandaoActivity.class, new Intent()).rl_forward.performClick();
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());

		// a submit that fails changes nothing a later one sends
		network(true);
		qiandao = open(QiandaoActivity.class, new Intent());
		GridView grid = loadedGrid(qiandao, R.id.gv_qiandao);
		// Baby 13 is marked and the submit fails offline. Back online, 11 is taken off, and the
		// next submit must carry both changes, leaving only 小刚 arrived.
		tap(grid, 2);
		network(false);
		qiandao.rl_forward.performClick();
		network(true);
		tap(grid, 0);
		qiandao.rl_forward.performClick();
		waitForToast("上传成功。。。");
		assertEquals("小刚", arrivedOnServer());
	}

	@Test
	public void theSignInViewTogglesABaby() {
		QiandaoActivity2 view = open(QiandaoActivity2.class, new Intent());
		GridView grid = loadedGrid(view, R.id.gv_qiandao);
		// Clicks the item's inner layout, so the adapter's own listener toggles the baby rather
		// than performItemClick. The recycled-cell check below expects 0xffe67b71 for an arrived
		// baby.
		View cell = grid.getChildAt(0).findViewById(R.id.ll_item_qiandao);
		assertEquals(0xffe67b71, ((ColorDrawable) cell.getBackground()).getColor());
		cell.performClick();
		// The toast names the state before the click; the cell then takes the other colour.
		assertEquals("已到，点击变为未到！", ShadowToast.getTextOfLatestToast());
		assertEquals(0xff91ccba, ((ColorDrawable) cell.getBackground()).getColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		cell.performClick();
		assertEquals("未到，点击变为已到！", ShadowToast.getTextOfLatestToast());
		assertEquals(0xffe67b71, ((ColorDrawable) cell.getBackground()).getColor());

		// a cell drawn for an absent baby and given again to an arrived one shows her arrived
		View recycled = grid.getAdapter().getView(1, null, grid);
		grid.getAdapter().getView(0, recycled, grid);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.civ_item_qiandao_babyheadimg).getVisibility());
		assertEquals(0xffe67b71, ((ColorDrawable) recycled.getBackground()).getColor());
	}

	@Test
	public void attendanceShowsTheRingAndAbsentNamesAndABabysMonth() {
		ChuqinActivity chuqin = openEntry(loginToMain(), "每日出勤", ChuqinActivity.class);
		TextView absent = (TextView) chuqin.findViewById(R.id.tv_chuqin_unreach);
		waitFor("absent names", () -> text(absent).equals("未出勤：小红,小刚,小丽"));
		assertNotNull(((ImageView) chuqin.findViewById(R.id.civ_chuqin_top)).getDrawable());
		GridView babys = loadedGrid(chuqin, R.id.gv_chuqin);
		babys.getChildAt(0).findViewById(R.id.ll_item_chuqin).performClick();

		ChuqinDetailActivity month = open(ChuqinDetailActivity.class, waitForStarted(chuqin, ChuqinDetailActivity.class));
		assertEquals("小明", text(month.findViewById(R.id.tv_chuqin_detail_name)));
		waitFor("count", () -> text(month.findViewById(R.id.tv_chuqin_detail_chuqinstring)).equals("本月出勤1天"));
		CalendarView calendar = (CalendarView) month.findViewById(R.id.cv_chuqin_detail);
		// Read by reflection: the calendar must mark only today's day of month, as a number with
		// no leading zero, since today is baby 11's one sign-in this month.
		List<String> marked = ReflectionHelpers.getField(calendar, "chuqinDays");
		assertEquals(List.of(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))), marked);
	}

	@Test
	public void aPercentageThatDoesNotParseLeavesTheRingAsItWas() {
		// The handler is then fed by hand, on the test thread, a percentage "--" that does not
		// parse and an empty list of absent names.
		ChuqinActivity chuqin = open(ChuqinActivity.class, new Intent());
		ImageView ring = (ImageView) chuqin.findViewById(R.id.civ_chuqin_top);
		waitFor("ring", () -> ring.getDrawable() != null);
		Drawable before = ring.getDrawable();
		Message msg = new Message();
		msg.what = ChuqinActivity.LOAD_CLASSCHUQINLV;
		Bundle data = new Bundle();
		data.putString("chuqinlv", "--");
		data.putString("unreachednames", "");
		msg.setData(data);
		chuqin.recordHandler.handleMessage(msg);
		// assertSame: the ring must keep its very drawable, not be given a new one.
		assertSame(before, ring.getDrawable());
		assertEquals("今天没有未出勤的宝宝！", text(chuqin.findViewById(R.id.tv_chuqin_unreach)));
	}

	@Test
	public void myClassShowsTheSummaryAndTheBabies() {
		MyclassActivity myclass = openEntry(loginToMain(), "我的班级", MyclassActivity.class);
		waitFor("summary", () -> text(myclass.findViewById(R.id.tv_myclass_count)).equals("班级人数：4人"));
		assertEquals("男同学：2人", text(myclass.findViewById(R.id.tv_myclass_boys)));
		assertEquals("女同学：2人", text(myclass.findViewById(R.id.tv_myclass_girls)));
		assertEquals("班主任：王老师", text(myclass.findViewById(R.id.tv_myclass_headteacher)));
		assertEquals("代课老师：李老师,张老师", text(myclass.findViewById(R.id.tv_myclass_otherTeacher)));
		assertNotNull(((ImageView) myclass.findViewById(R.id.civ_myclass_classname)).getDrawable());
		GridView babys = loadedGrid(myclass, R.id.gv_myclass);
		View first = babys.getChildAt(0);
		assertEquals("小明", text(first.findViewById(R.id.tv_item_myclass_name)));
		// The age is this year minus 2020, baby 11's birth year, so it ignores whether the
		// birthday has passed yet.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2020) + "岁", text(first.findViewById(R.id.tv_item_myclass_age)));
		assertEquals("男", text(first.findViewById(R.id.tv_item_myclass_sex)));
		assertEquals("回族", text(babys.getChildAt(2).findViewById(R.id.tv_item_myclass_nation)));
		assertEquals(4, babys.getAdapter().getCount());
	}
}
