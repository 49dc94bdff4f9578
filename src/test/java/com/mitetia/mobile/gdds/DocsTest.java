/*
 * Tests the document folder and list screens against three listed documents, two of which share a
 * name in category 1. Each test opens the folder screen for category 1, which groups documents by
 * name, and most then click the first folder to open the list screen for its files. The tests
 * cover grouping and upload times read from file names, ticking and deleting with confirmation,
 * select all and a failed delete. They also cover downloading to external storage with cancel and
 * retry, and the message shown when storage is missing.
 */
package com.mitetia.mobile.gdds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitetia.mobile.gdds.constants.Constant;
import com.mitetia.mobile.gdds.user.ZiLiaoListActivity;
import com.mitetia.mobile.gdds.user.ZiLiaoTypeListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DocsTest extends AppTestCase {

	/**
	 * Resource path of the first document; the download test serves its bytes at "/resource" plus
	 * this path and expects it saved under external storage without the leading "zlsc" folder.
	 */
	private static final String JPG = "/zlsc/u1/1/1/20230105143000.jpg";

	@Before
	public void twoDocuments() throws Exception {
		// Storage is mounted by default; missingStorageIsTold changes this on its own.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The two same-named documents are split by a third, so id 13 sits between 11 and 12, and
		// grouping must collect by name rather than by position.
		reply("/appserver/zlsc/listFlzl.do", true, "查询成功", "\"items\":["
				+ "{\"ZL_ID\":\"11\",\"ZL_MC\":\"营业执照\",\"ZL_LJ\":\"" + JPG + "\"},"
				+ "{\"ZL_ID\":\"13\",\"ZL_MC\":\"合同\",\"ZL_LJ\":\"/zlsc/u1/1/2/20230107101010.pdf\"},"
				+ "{\"ZL_ID\":\"12\",\"ZL_MC\":\"营业执照\",\"ZL_LJ\":\"/zlsc/u1/1/1/20230106090000.png\"}]");
	}

	private ZiLiaoTypeListActivity openFolders() throws Exception {
		ZiLiaoTypeListActivity folders = start(ZiLiaoTypeListActivity.class,
				new Intent().putExtra("num", "1").putExtra("type", "证照类"));
		ListView list = (ListView) folders.findViewById(R.id.ziliaotypeListView);
		// The adapter is set only after the list reply arrives from a background thread, so the
		// test waits for it.
		until(() -> list.getAdapter() != null);
		return folders;
	}

	private ZiLiaoListActivity openList() throws Exception {
		ZiLiaoTypeListActivity folders = openFolders();
		ListView list = (ListView) folders.findViewById(R.id.ziliaotypeListView);
		// Clicking row 0 opens the first name group; follow starts the list activity with the
		// intent the folder screen sent.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return follow(folders, ZiLiaoListActivity.class);
	}

	private View row(ZiLiaoListActivity a, int i) {
		return ((LinearLayout) a.findViewById(R.id.ziliaonameList)).getChildAt(i);
	}

	private String title(ZiLiaoListActivity a) {
		return ((TextView) a.findViewById(R.id.top02_imageview01)).getText().toString();
	}

	/** Documents grouped by name, upload time read from the file name. */
	@Test
	public void foldersGroupDocumentsByName() throws Exception {
		ZiLiaoTypeListActivity folders = openFolders();
		// The category id from the num extra is sent as the dalei field.
		assertEquals("{\"dalei\":\"1\"}", request("/appserver/zlsc/listFlzl.do")[1]);
		assertEquals("证照类", ((TextView) folders.findViewById(R.id.top02_imageview01)).getText());
		ListView list = (ListView) folders.findViewById(R.id.ziliaotypeListView);
		assertEquals(2, list.getAdapter().getCount());
		// The second folder is the other name, so groups keep the order in which names first
		// appear.
		assertEquals("合同", ((TextView) list.getAdapter().getView(1, null, list)).getText());
		assertEquals(Arrays.asList("营业执照", "合同"), Constant.ZL_dirNames_list);
		// The upload time is rebuilt from the 14-digit file name, so 20230105143000 becomes
		// 2023-01-05 14:30:00 with a suffix; files keep the reply's order within a group.
		assertEquals(Arrays.asList("2023-01-05 14:30:00上传", "2023-01-06 09:00:00上传"), Constant.ZL_fileNames_list.get(0));
		assertEquals(Arrays.asList("11", "12"), Constant.ZL_fileIDs_list.get(0));
		// The download address is the configured server address, then "/resource", then ZL_LJ.
		assertEquals("http://localhost:18080/resource/zlsc/u1/1/2/20230107101010.pdf", Constant.ZL_fileNames_url_list.get(1).get(0));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The chosen folder's index is passed as a string extra.
		assertEquals("1", shadowOf(folders).getNextStartedActivity().getStringExtra("position"));
	}

	/** Tick by name, delete with confirmation; the list, title and download addresses follow. */
	@Test
	public void deleteTickedDocument() throws Exception {
		reply("/appserver/zlsc/deleteFlzl.do", true, "删除成功", "");
		ZiLiaoListActivity list = openList();
		// The title shows the group name with its file count.
		assertEquals("营业执照（2）", title(list));
		// Clicking the name, not only the box, toggles the tick.
		click(row(list, 0).findViewById(R.id.ziliaoname));
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.xuznzecheckbox)).isChecked());
		click(list, R.id.btnDelete);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		// On success the row is removed and the count drops from 2 to 1; waiting on the title
		// covers the asynchronous reply.
		until(() -> "营业执照（1）".equals(title(list)));
		assertEquals("{\"ids\":\"11\"}", request("/appserver/zlsc/deleteFlzl.do")[1]);
		assertEquals("删除文件成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("2023-01-06 09:00:00上传", ((TextView) row(list, 0).findViewById(R.id.ziliaoname)).getText());
		// list_url keeps only the remaining file's address, so download addresses stay aligned
		// with the rows.
		assertEquals(Arrays.asList("http://localhost:18080/resource/zlsc/u1/1/1/20230106090000.png"), Constant.list_url);
	}

	@Test
	public void selectAllNoneAndFailedDelete() throws Exception {
		ZiLiaoListActivity list = openList();
		Button all = (Button) list.findViewById(R.id.btnSelectAll);
		// With nothing ticked, delete shows a toast and opens no confirmation dialog.
		click(list, R.id.btnDelete);
		assertEquals("未选择删除的文件!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Select all switches its label; the second click clears every box, and the third ticks
		// them all again for the delete below.
		click(all);
		assertEquals("全不选", all.getText());
		click(all);
		assertEquals("全选", all.getText());
		assertTrue(!((CheckBox) row(list, 1).findViewById(R.id.xuznzecheckbox)).isChecked());
		click(all);
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.xuznzecheckbox)).isChecked());
		reply("/appserver/zlsc/deleteFlzl.do", false, "资料不存在", "");
		click(list, R.id.btnDelete);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		untilToast("资料不存在");
		// Ticked ids are joined with commas in row order, so 11 and 12 give "11,12".
		assertEquals("{\"ids\":\"11,12\"}", request("/appserver/zlsc/deleteFlzl.do")[1]);
		// A failed reply leaves both rows and the count unchanged, and the server's description is
		// shown.
		assertEquals("营业执照（2）", title(list));
		assertEquals(2, ((LinearLayout) list.findViewById(R.id.ziliaonameList)).getChildCount());
	}

	private void assertOpens(ZiLiaoListActivity list, File file) {
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		// ACTION_VIEW with a file Uri and the JPEG type matching the file's extension.
		assertEquals("image/jpeg", view.getType());
	}

	/** Confirm, progress, file saved, the row turns to open; on the phone it opens directly. */
	@Test
	public void downloadThenOpen() throws Exception {
		// 1 MiB of the byte 7, so a partial or wrong file fails the byte comparison.
		byte[] content = new byte[1 << 20];
		Arrays.fill(content, (byte) 7);
		replies.put("/resource" + JPG, content);
		ZiLiaoListActivity list = openList();
		View button = row(list, 0).findViewById(R.id.xiazaiimage);
		// Before any download, the button background shows the not-yet-downloaded state.
		assertEquals(R.drawable.ziliaolist_activity_items_button01, shadowOf(button.getBackground()).getCreatedFromResId());
		File file = new File(Environment.getExternalStorageDirectory(), "u1/1/1/20230105143000.jpg");
		// the progress dialog's button cancels; no part of the file is left, and a second try runs whole
		click(button);
		// This ok belongs to the confirmation dialog and starts the download.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		// Waits until no thread whose class name ends in downloadWordThread is left, so the file
		// check below runs after the cancellation has cleaned up.
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("downloadWordThread")));
		assertTrue(!file.exists());
		click(button);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		Dialog progress = ShadowDialog.getLatestDialog();
		untilToast("资料下载完成");
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		// The progress bar reaches 100 once the download completes.
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		// The background switches to the downloaded state, and the next click opens the file
		// instead of downloading it.
		assertEquals(R.drawable.ziliaolist_activity_items_button02, shadowOf(button.getBackground()).getCreatedFromResId());
		click(button);
		assertOpens(list, file);

		// A fresh list screen finds the saved file on storage, so its first click opens the file
		// without downloading.
		ZiLiaoListActivity again = start(ZiLiaoListActivity.class, list.getIntent());
		click(row(again, 0).findViewById(R.id.xiazaiimage));
		assertOpens(again, file);
	}

	@Test
	public void missingStorageIsTold() throws Exception {
		// The state is set before opening, so the list screen sees storage as unavailable while it
		// builds.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ZiLiaoListActivity list = openList();
		// The toast appears while the list is built, and the rows are still created.
		assertEquals("您手机存储卡不能正常使用 ！", ShadowToast.getTextOfLatestToast());
		assertNotNull(row(list, 1));
		// a file stands where the list's folder would be made: the rows are still built
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File parent = new File(Environment.getExternalStorageDirectory(), "u1/1");
		// mkdirs makes u1/1, and createNewFile puts a plain file at u1/1/1, where the list's
		// folder would go.
		assertTrue(parent.mkdirs() && new File(parent, "1").createNewFile());
		assertNotNull(row(start(ZiLiaoListActivity.class, list.getIntent()), 1));
	}
}
