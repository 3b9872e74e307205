/*
 * Robolectric tests of the teaching-knowledge screens: sending a course picked in the topic
 * spinner, posting an own entry with a title and text or a camera photo, and paging the history.
 * Each Intent a screen starts is replayed into a new instance of the target screen. The
 * "UPLOADED_DATE" preferences record what was sent today, which decides what a newly opened
 * ZhidaoActivity shows or starts.
 */
package com.solraren.ainuo.activitya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solraren.ainuo.AppTest;
import com.solraren.ainuo.view.PullPushListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;

/** Teaching knowledge. */
public class ZhidaoTest extends AppTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the history's newest entry and waits for its title and its photo. */
	private static void openNewestWithPhoto(String title) {
		ZhidaoListActivity history = open(ZhidaoListActivity.class, new Intent());
		PullPushListView list = (PullPushListView) history.findViewById(R.id.lv_zhidao_list);
		// Waits for more than one item because the adapter's count includes the footer, as the
		// paging test shows. Position 0 is then clicked with a null view.
		waitFor("history", () -> list.getAdapter().getCount() > 1);
		list.performItemClick(null, 0, 0);
		ZhidaoDetailActivity detail = open(ZhidaoDetailActivity.class, waitForStarted(history, ZhidaoDetailActivity.class));
		waitFor("detail", () -> text(detail, R.id.tv_zhidao_detail_title).equals(title));
		// The photo is the first child of the photo container. Waiting for its drawable proves the
		// entry's picture was stored and loads.
		ImageView photo = (ImageView) ((LinearLayout) detail.findViewById(R.id.ll_zhidao_detail_photocontainer)).getChildAt(0);
		waitFor("photo", () -> photo.getDrawable() != null);
	}

	private static void sentToday(String key) {
		// Stores today's date, in the default locale's date format, under the key, so the screen
		// treats that kind of post as already sent today. commit writes it before the next screen
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("UPLOADED_DATE", 0).edit()
				.putString(key, DateFormat.getDateInstance().format(new Date())).commit();
	}

	@Test
	public void aCourseChosenThroughTheCascadeIsPreviewedAndSentOnceADay() {
		ZhidaoActivity zhidao = openEntry(loginToMain(), "教学知道", ZhidaoActivity.class);
		Spinner topics = (Spinner) zhidao.findViewById(R.id.sp_zhidao_ainuo_keti);
		waitFor("topics", () -> topics.getAdapter() != null && topics.getAdapter().getCount() == 2);
		// Choosing the second topic must load its picture, so the field ainuoPhotoUrl is polled by
		// reflection until it names that topic's file.
		topics.setSelection(1);
		waitFor("course picture", () -> ((String) ReflectionHelpers.getField(zhidao, "ainuoPhotoUrl")).endsWith("ainuoCourse/k2.png"));
		zhidao.findViewById(R.id.btn_zhidao_ainuo_yulan).performClick();
		Intent preview = waitForStarted(zhidao, ZhidaoAinuoProview.class);
		assertEquals("认识小狗", preview.getStringExtra("title"));
		ZhidaoAinuoProview proview = open(ZhidaoAinuoProview.class, preview);
		ImageView picture = (ImageView) proview.findViewById(R.id.pv_zhidao_ainuoproview);
		waitFor("picture", () -> picture.getDrawable() != null);
		proview.rl_forward.performClick();
		waitForToast("上传成功。。。");

		// Opened again the same day, the screen toasts that the course was sent and shows the own
		// section instead.
		ZhidaoActivity next = open(ZhidaoActivity.class, new Intent());
		assertEquals("爱诺课程已发送，跳转到普通课程发送页面", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, next.findViewById(R.id.ll_zhidao_others).getVisibility());
		assertEquals(View.GONE, next.findViewById(R.id.ll_zhidao_ainuo).getVisibility());

		// the history's newest entry is the course, with its picture
		next.rl_back.performClick();
		openNewestWithPhoto("认识小狗");
	}

	@Test
	public void theOwnSectionNeedsATitleAndTextOrPhotoAndThenTheHistoryOpens() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ZhidaoActivity zhidao = open(ZhidaoActivity.class, new Intent());
		zhidao.findViewById(R.id.iv_zhidao_switch).performClick();
		assertEquals(View.VISIBLE, zhidao.findViewById(R.id.ll_zhidao_others).getVisibility());
		zhidao.rl_forward.performClick();
		assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) zhidao.findViewById(R.id.et_zhidao_others_title)).setText("1");
		zhidao.rl_forward.performClick();
		assertEquals("内容和图片不能同时为空", ShadowToast.getTextOfLatestToast());

		zhidao.findViewById(R.id.btn_zhidao_others_takephoto).performClick();
		// The test plays the camera: it writes a 90 by 60 PNG to the EXTRA_OUTPUT path and returns
		// RESULT_OK with no data. The screen therefore has to read the picture from the file it
		// named.
		Intent camera = waitForStarted(zhidao, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		FileOutputStream out = new FileOutputStream(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(zhidao).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) zhidao.findViewById(R.id.iv_zhidao_others_show)).getDrawable());
		// a photo the server keeps refusing is not published without it
		service.refusedChunks = 10;
		// The service refuses the next ten chunks, so the first submit fails with the exception
		// toast, and the second goes through with the photo.
		zhidao.rl_forward.performClick();
		waitForToast("获取数据时发生异常。");
		zhidao.rl_forward.performClick();
		waitForToast("上传成功。。。");

		sentToday("upload_date_ainuo");
		ZhidaoActivity next = open(ZhidaoActivity.class, new Intent());
		// With the own post sent and the course key marked as sent today, a new screen goes
		// straight to the history with openFlag 1.
		assertEquals(1, waitForStarted(next, ZhidaoListActivity.class).getIntExtra("openFlag", -1));
		openNewestWithPhoto("1");
	}

	@Test
	public void theHistoryIsPagedFromTheTitleButtonAndAnEntryShowsItsText() {
		ZhidaoActivity zhidao = open(ZhidaoActivity.class, new Intent());
		// On the course section, the forward button opens the history with openFlag 0 instead of
		// sending.
		zhidao.rl_forward.performClick();
		Intent opened = waitForStarted(zhidao, ZhidaoListActivity.class);
		assertEquals(0, opened.getIntExtra("openFlag", -1));
		ZhidaoListActivity history = open(ZhidaoListActivity.class, opened);
		PullPushListView list = (PullPushListView) history.findViewById(R.id.lv_zhidao_list);
		// Counts exclude the footer: 10 entries on the first page and one more after onLoadMore. A
		// further call finds none and toasts that there is no more data.
		waitFor("first page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
		history.onLoadMore();
		waitFor("second page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
		history.onLoadMore();
		waitForToast("没有更多数据...");

		// Position 1 is the second-newest entry; its text and its date are shown as sent.
		list.performItemClick(null, 1, 1);
		ZhidaoDetailActivity detail = open(ZhidaoDetailActivity.class, waitForStarted(history, ZhidaoDetailActivity.class));
		waitFor("detail", () -> text(detail, R.id.tv_zhidao_detail_content).equals("第10条知道"));
		assertEquals("2026-11-10 10:00", text(detail, R.id.tv_zhidao_detail_date));
	}
}
