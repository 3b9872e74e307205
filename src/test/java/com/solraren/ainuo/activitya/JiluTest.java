/*
 * Exercises growth records: a list that plays voice records, load failures while offline, adding a
 * record whose recorded voice is uploaded and then served back, and the baby chooser in its
 * single- and multi-choice modes. Each voice file is registered with ShadowMediaPlayer before a
 * player uses it, because the shadow player needs media info for a data source before it can
 * prepare and play. The chooser is opened directly with a requestActivity extra that decides its
 * mode, and the choice is read from the result intent set when Next is clicked.
 */
package com.solraren.ainuo.activitya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solraren.ainuo.AppTest;
import com.solraren.ainuo.bean.Babys;
import com.solraren.ainuo.view.PullPushListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Growth records, adding one, choosing babies. */
public class JiluTest extends AppTest {

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static View loadedRow(PullPushListView list, int position) {
		// Records load after the screen opens, so the test waits until the adapter holds more than
		// position items and then builds that row fresh.
		waitFor("records", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		return list.getAdapter().getView(position, null, list);
	}

	private String fileUrl(String name) {
		// Swaps the service path for files/. For example, .../TeacherService.asmx/ with
		// voice_1.amr becomes .../files/voice_1.amr.
		return service.url().replace("TeacherService.asmx/", "files/") + name;
	}

	@Test
	public void recordsShowTheirTextAndPlayTheirVoiceAlsoAfterLeavingAndComingBack() {
		String voice = fileUrl("voice_1.amr");
		// MediaInfo(2000, 0) gives a 2000 ms voice with no preparation delay, which is long enough
		// for the seek bar to move.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MainActivity main = loginToMain();
		findByText(main.findViewById(R.id.ll_main_entries), "成长记录").performClick();
		ActivityController<JiluActivity> screen = Robolectric.buildActivity(JiluActivity.class,
				waitForStarted(main, JiluActivity.class)).setup();
		JiluActivity jilu = screen.get();
		PullPushListView list = (PullPushListView) jilu.findViewById(R.id.lv_chengzhang);
		// Row 1 is a text-only record and row 0 a voice record. The text row hides the play icon,
		// and the voice row hides its content text.
		View textRecord = loadedRow(list, 1);
		assertEquals("小明", text(textRecord.findViewById(R.id.tv_chengzhang_babyname)));
		assertEquals("今天学会了系鞋带", text(textRecord.findViewById(R.id.tv_chengzhang_babycontent)));
		assertEquals(View.GONE, textRecord.findViewById(R.id.iv_chengzhang_playsound).getVisibility());

		View voiceRecord = loadedRow(list, 0);
		assertEquals(View.GONE, voiceRecord.findViewById(R.id.tv_chengzhang_babycontent).getVisibility());
		View play = voiceRecord.findViewById(R.id.rl_chengzhang_playsound);
		play.performClick();
		SeekBar bar = (SeekBar) voiceRecord.findViewById(R.id.sb_chengzhang_seekbar);
		waitFor("progress", () -> bar.getProgress() > 0);
		// The screen is paused and resumed between the two clicks. Afterwards the screen must
		// still hold a player and must reach the end of the voice, as the test's name requires
		// after leaving and coming back.
		screen.pause().resume();
		play.performClick();
		assertNotNull(ReflectionHelpers.getField(jilu, "player"));
		// isPlaying is read by reflection, and the wait ends when it goes false, which is when the
		// 2000 ms voice has finished.
		waitFor("end of the voice", () -> !(Boolean) ReflectionHelpers.getField(jilu, "isPlaying"));
	}

	@Test
	public void loadsThatFailOfflineLeaveTheListReadyAndTheirPageToLoad() {
		JiluActivity jilu = openEntry(loginToMain(), "成长记录", JiluActivity.class);
		PullPushListView list = (PullPushListView) jilu.findViewById(R.id.lv_chengzhang);
		loadedRow(list, 1);
		// With the network off, a footer click must toast the failure synchronously and leave the
		// footer on its idle label, so the same page can be asked for later.
		network(false);
		TextView footer = ReflectionHelpers.getField(list, "footer");
		footer.performClick();
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals("查看更多", text(footer));
		// A refresh while offline, then a load-more once online, must bring back just the first
		// page's two records, so the failed calls moved paging no further.
		jilu.onRefresh();

		network(true);
		jilu.onLoadMore();
		waitFor("the first page again", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
	}

	/**
	 * Sends one touch event at (10, 10) inside the button. Down and up are sent separately so the
	 * test can write the recording between them.
	 */
	private static void press(View button, int action) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void aRecordNeedsABabyAndTextOrVoiceAndItsVoiceIsUploadedInChunks() throws Exception {
		JiluAddActivity add = openEntry(loginToMain(), "添加成长记录", JiluAddActivity.class);
		// Index 1 picks the second baby. Called with no index, the choice ends up empty, as the
		// "choose a baby" refusal below shows.
		chooseBabys(add, R.id.iv_jiluadd_selectedbabys, 1);
		assertEquals("小红", text(add.findViewById(R.id.tv_jiluadd_babynames)));
		// With a baby chosen but no text and no voice, the screen refuses with the text-or-voice
		// message.
		add.rl_forward.performClick();
		assertEquals("语音和文字 请至少填写一项", ShadowToast.getTextOfLatestToast());
		chooseBabys(add, R.id.iv_jiluadd_selectedbabys);
		add.rl_forward.performClick();
		assertEquals("请选择宝宝", ShadowToast.getTextOfLatestToast());
		chooseBabys(add, R.id.iv_jiluadd_selectedbabys, 1);

		// the host's recorder writes no file: the test writes what it would have recorded
		File sound = new File(Environment.getExternalStorageDirectory(), "com.ainuo/data/sound/sound.amr");
		// The sound file's media info is registered before the button is pressed, so the screen's
		// player can use the file once recording ends.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		View record = add.findViewById(R.id.btn_jiluadd_voice);
		press(record, MotionEvent.ACTION_DOWN);
		// The buffer is 300000 bytes, large enough that, as the test's name says, the voice goes
		// up in more than one chunk.
		byte[] recorded = new byte[300000];
		// bytes whose base64 is "++++": the form must carry them as they are
		recorded[299995] = (byte) 0xfb;
		recorded[299996] = (byte) 0xef;
		recorded[299997] = (byte) 0xbe;
		FileOutputStream out = new FileOutputStream(sound);
		out.write(recorded);
		out.close();
		// Releasing the button ends the recording. The sound area must then be visible, showing
		// that a recording is held.
		press(record, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, add.findViewById(R.id.rl_jiluadd_soundarea).getVisibility());
		((EditText) add.findViewById(R.id.et_jiluadd_content)).setText("会唱歌了");
		add.rl_forward.performClick();
		waitForToast("发布成功");
		waitFor("add screen closes", add::isFinishing);

		JiluActivity jilu = open(JiluActivity.class, new Intent());
		View newest = loadedRow((PullPushListView) jilu.findViewById(R.id.lv_chengzhang), 0);
		assertEquals("会唱歌了", text(newest.findViewById(R.id.tv_chengzhang_babycontent)));
		// The voice URL is taken from the first item of the screen's dataList field and fetched
		// over HTTP. The served bytes must equal the written ones exactly, so chunking and form
		// encoding lost nothing.
		String voice = ReflectionHelpers.getField(
				((List<?>) ReflectionHelpers.getField(jilu, "dataList")).get(0), "babySound");
		InputStream in = new URL(voice).openStream();
		byte[] served = in.readAllBytes();
		in.close();
		assertArrayEquals(recorded, served);
	}

	private static SelectBabysActivity chooser(String requestActivity) {
		SelectBabysActivity select = open(SelectBabysActivity.class,
				new Intent().putExtra("requestActivity", requestActivity));
		ListView babys = (ListView) select.findViewById(R.id.lv_selectbabys);
		// The test waits for all four babies that the fake service lists.
		waitFor("babies", () -> babys.getAdapter() != null && babys.getAdapter().getCount() == 4);
		return select;
	}

	private static List<Babys> chosen(SelectBabysActivity select) {
		select.findViewById(R.id.btn_selectbabys_next).performClick();
		// Clicking Next sets the result intent, and its selectedBabys extra holds the chosen Babys
		// as a serializable list.
		return (List<Babys>) shadowOf(select).getResultIntent().getSerializableExtra("selectedBabys");
	}

	@Test
	public void oneBabyForARecordSwappingAndClearing() {
		// For a record the select-all button is hidden and a second tap replaces the first.
		// Tapping 0 and then 2 leaves one chosen, and tapping 2 again clears the count to zero.
		SelectBabysActivity select = chooser("jiluAddActivity");
		ListView babys = (ListView) select.findViewById(R.id.lv_selectbabys);
		Button next = (Button) select.findViewById(R.id.btn_selectbabys_next);
		assertEquals(View.GONE, select.findViewById(R.id.btn_selectbabys_selectall).getVisibility());
		babys.performItemClick(null, 0, 0);
		babys.performItemClick(null, 2, 2);
		assertEquals("下一步(1)", text(next));
		babys.performItemClick(null, 2, 2);
		assertEquals("下一步(0)", text(next));
		assertTrue(chosen(select).isEmpty());

		select = chooser("jiluAddActivity");
		babys = (ListView) select.findViewById(R.id.lv_selectbabys);
		babys.performItemClick(null, 0, 0);
		babys.performItemClick(null, 2, 2);
		List<Babys> one = chosen(select);
		assertEquals(1, one.size());
		assertEquals("小刚", one.get(0).getBabyName());
		// Baby 0's flag itself is cleared when baby 2 is tapped, not just dropped from the count.
		assertFalse(((Babys) babys.getAdapter().getItem(0)).getIsSelected());
	}

	@Test
	public void manyBabiesForAMomentWithSelectAllAndItsUndo() {
		// For a moment, select-all picks all four and its label turns to cancel. Pressing it again
		// clears everyone and removes the count from Next's label. Single taps then add up, here
		// to two.
		SelectBabysActivity select = chooser("shunjianAddActivity");
		ListView babys = (ListView) select.findViewById(R.id.lv_selectbabys);
		Button all = (Button) select.findViewById(R.id.btn_selectbabys_selectall);
		Button next = (Button) select.findViewById(R.id.btn_selectbabys_next);
		all.performClick();
		assertEquals("下一步(4)", text(next));
		assertEquals("取消", text(all));
		all.performClick();
		assertEquals("下一步", text(next));
		assertEquals("全选", text(all));
		babys.performItemClick(null, 1, 1);
		babys.performItemClick(null, 3, 3);
		assertEquals("下一步(2)", text(next));
		assertEquals(2, chosen(select).size());
	}
}
