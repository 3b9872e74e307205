/*
 * Tests moments: the waterfall list's paging and item sizes, the detail screen, publishing with
 * camera and album photos, the eight-photo limit, and a camera result that arrives after the
 * screen is rebuilt. Camera and album are simulated. The test reads the intent the screen started,
 * then either writes a PNG where the camera was told to save or builds Item objects for the album,
 * and feeds the result back with receiveResult. External storage is set to mounted wherever the
 * camera is used. Test pictures are 60×40 PNGs written to the app's cache directory.
 */
package com.solraren.ainuo.activitya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.solraren.ainuo.AppTest;
import com.solraren.waterflow.model.ShunjianItem;
import com.solraren.waterflow.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Moments. */
public class ShunjianTest extends AppTest {

	private static int count(XListView list) {
		// Returns 0 before an adapter is set and leaves footer views out of the count.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void momentsArePagedAndSizedAndOpenTheirDetail() {
		for (int i = 0; i < 10; i++) {
			// Moment 10 is copied ten times. The waits below (10, then 20, then 21) show that the
			// list then holds 21 moments over three pages.
			service.moments.add(new LinkedHashMap<String, Object>(service.moments.get(10)));
		}
		ShunjianActivity moments = openEntry(loginToMain(), "精彩瞬间", ShunjianActivity.class);
		XListView list = (XListView) moments.findViewById(R.id.xlv_shunjian);
		waitFor("first page", () -> count(list) == 10);
		// The expected width is half the display width less 100. For example, a 320 px display
		// gives 160 - 100 = 60, and item 0's height must be half of that, 30. Item 1 must keep a
		// height of 200.
		int width = moments.getWindowManager().getDefaultDisplay().getWidth() / 2 - 100;
		ShunjianItem sized = (ShunjianItem) list.getAdapter().getItem(0);
		assertEquals(width, sized.getWidth());
		assertEquals(width / 2, sized.getHeight());
		assertEquals(200, ((ShunjianItem) list.getAdapter().getItem(1)).getHeight());

		// a load-more made while one runs is dropped and keeps its page
		moments.onLoadMore();
		// This second call comes while the first is still loading and must be dropped, so one page
		// is added (20 rows, not 30).
		moments.onLoadMore();
		waitFor("more", () -> count(list) == 20);
		moments.onLoadMore();
		waitFor("the last", () -> count(list) == 21);
		moments.onLoadMore();
		waitForToast("没有更多数据...");
		// A refresh starts paging over, back to the first 10.
		moments.onRefresh();
		waitFor("refreshed", () -> count(list) == 10);

		list.getAdapter().getView(0, null, list).performClick();
		ShunjianDetailActivity detail = open(ShunjianDetailActivity.class, waitForStarted(moments, ShunjianDetailActivity.class));
		TextView sentTo = (TextView) detail.findViewById(R.id.tv_shunjian_detail_sendto);
		// The detail loads after it opens, so the test waits for the sent-to line before counting
		// its single photo.
		waitFor("detail", () -> sentTo.getText().toString().equals("已发送给：小明,小红的家长"));
		ListView photos = (ListView) detail.findViewById(R.id.lv_shunjian_detail);
		assertEquals(1, photos.getAdapter().getCount());
	}

	private static File picture(String name) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static PopupWindow tapAddTile(ShunjianAddActivity add) {
		GridView tiles = (GridView) add.findViewById(R.id.ngv_shunjianadd_allphotos);
		// The add tile is the grid's last cell. Tapping it opens a popup with take and pick
		// buttons, read from the shadow application as the latest popup.
		int last = tiles.getAdapter().getCount() - 1;
		tiles.performItemClick(null, last, last);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void pickFromAlbum(ShunjianAddActivity add, int pictures) throws IOException {
		tapAddTile(add).getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent album = waitForStarted(add, PhotoAlbumActivity.class);
		ArrayList<Item> picked = new ArrayList<Item>();
		for (int i = 0; i < pictures; i++) {
			Item item = new Item();
			item.setPhotoPath(picture("album" + i + ".png").getPath());
			picked.add(item);
		}
		// The album's answer is an Item list under the fileNames extra, one Item per picture path.
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", picked));
	}

	private static int tiles(ShunjianAddActivity add) {
		return ((GridView) add.findViewById(R.id.ngv_shunjianadd_allphotos)).getAdapter().getCount();
	}

	@Test
	public void aMomentIsPublishedWithCameraAndAlbumPhotosForTheChosenBabies() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShunjianAddActivity add = openEntry(loginToMain(), "发布瞬间", ShunjianAddActivity.class);
		// The refusals come in order: babies first, then photos.
		add.rl_forward.performClick();
		assertEquals("请选择宝宝", ShadowToast.getTextOfLatestToast());
		// Indexes 0 and 2 are chosen, and their names are shown joined by a comma.
		chooseBabys(add, R.id.iv_shunjianadd_selectedBabys, 0, 2);
		assertEquals("小明,小刚", ((TextView) add.findViewById(R.id.tv_shunjianadd_babynames)).getText().toString());
		add.rl_forward.performClick();
		assertEquals("要发送的图片不能为空！", ShadowToast.getTextOfLatestToast());

		tapAddTile(add).getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = waitForStarted(add, null);
		// The camera is recognised by the intent's action, not by a target class.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The PNG is written where the screen asked the camera to save, given by EXTRA_OUTPUT,
		// before RESULT_OK is reported.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		new FileOutputStream(shot).write(java.nio.file.Files.readAllBytes(picture("shot.png").toPath()));
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// The tile count is the photos plus the add tile: one camera photo gives 2, and one album
		// photo more gives 3.
		waitFor("camera photo", () -> tiles(add) == 2);
		pickFromAlbum(add, 1);
		assertEquals(3, tiles(add));

		// a chunk the server refuses once is sent again
		service.refusedChunks = 1;
		add.rl_forward.performClick();
		waitForToast("发布成功");
		waitFor("publish screen closes", add::isFinishing);
		ShunjianActivity moments = open(ShunjianActivity.class, new Intent());
		XListView list = (XListView) moments.findViewById(R.id.xlv_shunjian);
		waitFor("moments", () -> count(list) == 10);
		ShunjianItem newest = (ShunjianItem) list.getAdapter().getItem(0);
		assertEquals("小明,小刚", newest.getMsg());
		// Three tiles mean two photos, and the new moment reports "2" as its photo count.
		assertEquals("2", newest.getPhotoCount());
	}

	@Test
	public void eightPhotosAreTheMostAndARemovedPhotoTakesItsTile() throws Exception {
		ShunjianAddActivity add = open(ShunjianAddActivity.class, new Intent().putExtra("flag", "0"));
		pickFromAlbum(add, 3);
		GridView grid = (GridView) add.findViewById(R.id.ngv_shunjianadd_allphotos);
		Object third = grid.getAdapter().getItem(2);
		// Tapping a photo tile asks for confirmation. Accepting removes that photo, so the third
		// picture, the same object, moves up to position 1, and photoList[1] is now album2.png.
		grid.performItemClick(null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("removed", () -> tiles(add) == 3);
		assertSame(third, grid.getAdapter().getItem(1));
		ArrayList<Item> photos = (ArrayList<Item>) org.robolectric.util.ReflectionHelpers.getField(add, "photoList");
		assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album2.png").getPath(), photos.get(1).getPhotoPath());

		// The 2 remaining photos plus 6 new ones make 8, plus the add tile gives 9 tiles. Tapping
		// tile 8, the add tile, is refused with the eight-photo limit.
		pickFromAlbum(add, 6);
		assertEquals(9, tiles(add));
		grid.performItemClick(null, 8, 8);
		assertEquals("对不起，一次最多上传八张图片！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takingAPhotoForAMomentOpensTheCameraAtOnce() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShunjianAddActivity add = openEntry(loginToMain(), "拍照发布瞬间", ShunjianAddActivity.class);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, waitForStarted(add, null).getAction());
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRebuiltStillArrives() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<ShunjianAddActivity> screen = Robolectric.buildActivity(ShunjianAddActivity.class,
				new Intent().putExtra("flag", "0")).setup();
		tapAddTile(screen.get()).getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = waitForStarted(screen.get(), null);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		new FileOutputStream(shot).write(java.nio.file.Files.readAllBytes(picture("shot.png").toPath()));
		// recreate destroys and rebuilds the screen between starting the camera and getting its
		// result. The new instance must still find the photo at the path it gave, as photoList[0]
		// shows.
		screen.recreate();
		ShunjianAddActivity add = screen.get();
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("camera photo", () -> tiles(add) == 2);
		ArrayList<Item> photos = org.robolectric.util.ReflectionHelpers.getField(add, "photoList");
		assertEquals(shot.getPath(), photos.get(0).getPhotoPath());
	}
}
