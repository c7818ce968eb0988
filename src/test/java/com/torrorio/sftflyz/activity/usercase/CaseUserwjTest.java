/*
 * Tests CaseUserwj, where pictures picked in ImageSelectorActivity are uploaded as a new document
 * of a case. picture writes one-colour PNGs, select picks grid cells and submits, and colour tells
 * the pictures apart by one pixel. The first test uploads from a received case, removes a
 * thumbnail, checks that SlidingCase shows exactly the kept pictures, and then deletes the
 * document. The second uploads from a handled case, first to the server returned by
 * FormsTest.erring and then with a directory placed where the upload's copy goes, and expects the
 * submit button to stay enabled.
 */
package com.torrorio.sftflyz.activity.usercase;

import static com.torrorio.sftflyz.activity.usercase.CaseHandlingTest.menu;
import static com.torrorio.sftflyz.activity.usercase.AcceptedCasesTest.list;
import static com.torrorio.sftflyz.activity.usercase.AcceptedCasesTest.openCase;
import static com.torrorio.sftflyz.activity.usercase.AcceptedCasesTest.units;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrorio.AppCase;
import com.torrorio.consts.Consts;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.caselist.SlidingCase;
import com.torrorio.sftflyz.activity.pselect.ImageSelectorActivity;
import com.torrorio.util.FileUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaseUserwjTest extends AppCase {

	/** Writes a small one-colour PNG under external storage. */
	public static void picture(String name, int color) throws Exception {
		// The picture is a 60 by 40 ARGB bitmap filled with one colour and written to DCIM under
		// external storage; PNG ignores the quality value of 100.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Taps the pictures at the given grid positions (0 is the camera cell) and submits. */
	static void select(CaseUserwj wj, int... positions) {
		click(wj, R.id.mail_image);
		ImageSelectorActivity sel = start(nextStarted());
		GridView grid = sel.findViewById(R.id.image_grid);
		// Waits until the grid has a cell at the last position given, so positions must be passed
		// in rising order.
		waitFor(() -> grid.getCount() > positions[positions.length - 1]);
		for (int p : positions) grid.performItemClick(null, p, p);
		// The title counts the picks out of 20, for example 完成(3/20) for three pictures.
		assertEquals("完成(" + positions.length + "/20)", text(sel, R.id.title_right));
		click(sel, R.id.title_right);
		assertTrue(sel.isFinishing());
	}

	static int colour(ImageView v) {
		int p = ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(5, 5);
		// Reads pixel (5, 5). A red channel above 200 maps to RED, otherwise a green channel above
		// 200 maps to GREEN, and anything else maps to BLUE.
		return Color.red(p) > 200 ? Color.RED : Color.green(p) > 200 ? Color.GREEN : Color.BLUE;
	}

	@Test
	public void picturesPickedInTheSelectorUploadAsANewDocument() throws Exception {
		picture("a.png", Color.RED);
		picture("b.png", Color.GREEN);
		picture("c.png", Color.BLUE);
		CaseUserWdmlList ml = openCase(open((ListView) units().findViewById(R.id.lvdw), 0), 2);
		menu(ml, R.id.mail_quxiao, "身份证明");
		CaseUserwj wj = start(nextStarted());
		assertEquals("身份证明", text(wj, R.id.list_name));
		click(wj, R.id.mail_queding);
		assertEquals("请选择图片！", toast());

		select(wj, 1, 2, 3);
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) wj.findViewById(R.id.llContainer)).getChildAt(0);
		assertEquals(3, thumbs.getChildCount());
		// Thumbnails may come in any order, so whichever colour is first is removed, and later the
		// test compares sets rather than positions.
		Set<Integer> kept = new HashSet<>(Set.of(Color.RED, Color.GREEN, Color.BLUE));
		kept.remove(colour((ImageView) ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0)));
		((ViewGroup) thumbs.getChildAt(0)).getChildAt(1).performClick();
		// The container is looked up again after the removal before its children are counted.
		thumbs = (ViewGroup) ((ViewGroup) wj.findViewById(R.id.llContainer)).getChildAt(0);
		assertEquals(2, thumbs.getChildCount());

		click(wj, R.id.mail_queding);
		// The latest dialog after submitting is the progress dialog, and it stands at 100 once the
		// screen finishes.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(wj::isFinishing);
		assertEquals(100, progress.getProgress());
		assertEquals("上传成功", toast());
		back(ml, wj);
		waitFor(() -> rows(list(ml)) == 2);
		// The new document is row 2, after the existing registration form.
		assertEquals("2、身份证明", row(list(ml), 2));

		// Tapping the title opens SlidingCase, and the colours of its two pictures must equal the
		// kept set.
		item(list(ml), 2).findViewById(R.id.box_item_title).performClick();
		SlidingCase sc = start(nextStarted());
		ViewGroup pics = sc.findViewById(R.id.pic_layout_show_list);
		waitFor(() -> pics.getChildCount() == 2);
		Set<Integer> shown = new HashSet<>();
		for (int i = 0; i < 2; i++) shown.add(colour((ImageView) pics.getChildAt(i).findViewById(R.id.box_item_image)));
		assertEquals(kept, shown);

		// On this screen box_item_date starts the delete: it asks 确定要删除吗？, and after confirming,
		// the list is back to one row.
		item(list(ml), 2).findViewById(R.id.box_item_date).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗？", ((TextView) ask.findViewById(R.id.abt)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list(ml)) == 1);
		assertEquals("删除成功!", toast());
	}

	@Test
	public void handledCaseTakesMaterialOfTheTypesOfItsMenu() throws Exception {
		picture("a.png", Color.RED);
		click(login("lawyer"), R.id.main_06);
		CaseUserDwList dw = start(nextStarted());
		waitFor(() -> text(dw, R.id.case_dq).contains("件"));
		CaseUserZpList zp = open((ListView) dw.findViewById(R.id.lvdw), 0);
		waitFor(() -> rows(list(zp)) == 3);
		CaseUserZpmlList ml = open(list(zp), 1);
		waitFor(() -> rows(list(ml)) == 1);
		menu(ml, R.id.mail_quxiao, "经济困难证明");
		CaseUserwj wj = start(nextStarted());
		assertEquals("经济困难证明", text(wj, R.id.list_name));
		select(wj, 1);
		// The first submit goes out while the server from FormsTest.erring is running. After the
		// failure toast, the progress dialog is closed and the button is enabled again. Once s is
		// stopped and Consts.URL is set to backend.url(), a second press on the same screen
		// uploads.
		HttpServer s = FormsTest.erring();
		click(wj, R.id.mail_queding);
		waitFor(() -> "上传失败".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(wj.findViewById(R.id.mail_queding).isEnabled());
		s.stop(0);
		Consts.URL = backend.url();
		click(wj, R.id.mail_queding);
		waitFor(wj::isFinishing);
		back(ml, wj);
		waitFor(() -> rows(list(ml)) == 2);
		assertEquals("2、经济困难证明", row(list(ml), 2));

		// where the upload's copy cannot be written, the upload fails and can be sent again
		menu(ml, R.id.mail_quxiao, "经济困难证明");
		CaseUserwj again = start(nextStarted());
		select(again, 1);
		// copy.delete() must succeed, so the previous upload has to have left mwsp_a.png there; a
		// directory then takes its name.
		File copy = new File(FileUtil.getSaveFilePath("mwsp"), "mwsp_a.png");
		assertTrue(copy.delete() && copy.mkdir());
		click(again, R.id.mail_queding);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(again.isFinishing());
		assertTrue(again.findViewById(R.id.mail_queding).isEnabled());
	}
}
