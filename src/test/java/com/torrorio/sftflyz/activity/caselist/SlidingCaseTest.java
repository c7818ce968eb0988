/*
 * Checks the case-file viewer: the document menu, the cover drawn over a template, the downloaded
 * pages of each document kind, annexes, and pinch zoom in the picture view. Each check starts
 * SlidingCase from an intent. It then waits for the first page row to be replaced and checks the
 * file that row shows.
 */
package com.torrorio.sftflyz.activity.caselist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.AppCase;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.usercase.PicViewActivity;
import com.torrorio.util.FileUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The case-file viewer (real drawing, so the cover's text can be seen). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidingCaseTest extends AppCase {

	private static ViewGroup pages(SlidingCase s) {
		return (ViewGroup) s.findViewById(R.id.pic_layout_show_list);
	}

	private static ImageView page(SlidingCase s) {
		// The image in the first page row, where a document's first page appears.
		return (ImageView) pages(s).getChildAt(0).findViewById(R.id.box_item_image);
	}

	/** Waits for the first shown file to replace the given view, and checks it is this downloaded file. */
	private static void shows(SlidingCase s, View before, String dir, String name) {
		// Passing the row shown before, or null, makes this wait for a new row rather than accept
		// the old one still on screen.
		waitFor(() -> pages(s).getChildCount() > 0 && pages(s).getChildAt(0) != before);
		assertTrue(name, new File(FileUtil.getSaveFilePath(dir), name).length() > 0);
		assertEquals(800, page(s).getDrawable().getIntrinsicWidth());
	}

	/** The intent a document list builds for one document. */
	private static SlidingCase open(String number, String no) {
		return start(new Intent(app(), SlidingCase.class).putExtra("subtitle", "案卷").putExtra("number", number)
				.putExtra("no", no).putExtra("workmemo", "明理律师事务所"));
	}

	/** The cover: the 800 px asset template with the case drawn on it (案件类别's value right of its label). */
	private static boolean coverShown(SlidingCase s) {
		Bitmap cover = ((BitmapDrawable) page(s).getDrawable()).getBitmap();
		int dark = 0;
		// Scans x 235 to 389 and y 280 to 299, which is 3100 pixels. A single pixel with red below
		// 100 is enough to count as drawn.
		for (int x = 235; x < 390; x++) for (int y = 280; y < 300; y++) if (Color.red(cover.getPixel(x, y)) < 100) dark++;
		return cover.getWidth() == 800 && dark > 0;
	}

	private static MotionEvent touch(long t, int action, float... xy) {
		// Coordinates come in x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on in
		// that order.
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pp.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Uses down time 0, no meta or button state, precision 1 and a touchscreen source, so the
		// event reads as finger input.
		return MotionEvent.obtain(0, t, action, pp.length, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// MSCALE_X of the image matrix is the horizontal zoom, which a pinch should raise.
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void caseFileFromTheCaseListWithMenuCoverDirectoryAndZoom() {
		CaseZpList zp = open((ListView) CaseAssignTest.units().findViewById(R.id.lvdw), 0);
		ListView cases = (ListView) zp.findViewById(R.id.case_doc_box_list);
		waitFor(() -> cases.getAdapter() != null && cases.getAdapter().getCount() > 2);
		CaseZpmlList docs = open(cases, 1); // the newest case, 17
		click(docs, R.id.mail_show);
		SlidingCase s = start(nextStarted());

		ViewGroup menu = (ViewGroup) s.findViewById(R.id.zw_layout_show_list);
		// The menu is filled after the screen starts; three rows are expected for this case.
		waitFor(() -> menu.getChildCount() == 3);
		TextView[] rows = new TextView[3];
		String titles = "";
		for (int i = 0; i < 3; i++) {
			rows[i] = (TextView) menu.getChildAt(i).findViewById(R.id.mail_shoow_file_t);
			titles += rows[i].getText() + " ";
		}
		assertEquals("卷宗封面 卷宗目录 法律援助申请登记表 ", titles);
		// The menu row of the shown document is drawn white.
		assertEquals(Color.WHITE, rows[0].getCurrentTextColor());
		assertTrue(coverShown(s));

		// The menu starts hidden. menu_btn shows it, and picking a row hides it again.
		assertFalse(menu.isShown());
		click(s, R.id.menu_btn);
		assertTrue(menu.isShown());
		// Kept so that shows() can tell the next document's row from this one.
		View coverRow = pages(s).getChildAt(0);
		rows[1].performClick();
		assertFalse(menu.isShown());
		shows(s, coverRow, "ajws/17", "17_0_1.png");
		click(s, R.id.menu_btn);
		View dirRow = pages(s).getChildAt(0);
		rows[2].performClick();
		shows(s, dirRow, "ajws/17", "17_1_1.png");
		click(s, R.id.menu_btn);
		rows[0].performClick();
		// No file is checked for the cover, only its drawn pixels.
		assertTrue(coverShown(s));

		page(s).performClick();
		PicViewActivity pv = start(nextStarted());
		ImageView big = (ImageView) pv.findViewById(R.id.box_item_image);
		assertEquals(800, big.getDrawable().getIntrinsicWidth());
		float before = scale(big);
		big.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 120, 200));
		// The second pointer goes down at index 1, 80 px to the right of the first.
		big.dispatchTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 200, 200, 200));
		// Each step moves the two fingers 20 px further apart, ending 280 px apart, 3.5 times the
		// start. Only a 20% rise in scale is required.
		for (int d = 10; d <= 100; d += 10) {
			big.dispatchTouchEvent(touch(10 + d, MotionEvent.ACTION_MOVE, 120 - d, 200, 200 + d, 200));
		}
		assertTrue(scale(big) > before * 1.2f);
		click(pv, R.id.fab);
		// The fab closes the picture view.
		assertTrue(pv.isFinishing());
	}

	@Test
	public void eachKindOfDocumentShowsItsFile() {
		login("lawyer");
		// a written document (结案报告 of case 21): its pages rendered from its fields
		shows(open("21", "3"), null, "ajws/21", "21_3_1.png");
		// t 2, uploaded material (case 1's 身份证明); t 3, a linked file; t 1, a zipped file
		shows(open("1", "2"), null, "ajcl/1", "1_2_0.jpg");
		shows(open("18", "3"), null, "ajcldbnum/18", "18_3_1.png");
		shows(open("18", "4"), null, "ajcldb/18", "18_4_1.png");
		// t 4: its pages, then its annexes under a header; a tapped annex opens as a picture
		SlidingCase s = open("18", "2");
		shows(s, null, "ajws/18", "18_2_1.png");
		// The second page row holds the annex list under the document's pages.
		ListView annexes = (ListView) pages(s).getChildAt(1).findViewById(R.id.box_item_listview);
		assertEquals(3, annexes.getAdapter().getCount());
		tap(annexes, 2);
		waitFor(() -> nextStarted() != null);
		PicViewActivity pv = start(nextStarted());
		assertTrue(pv.getIntent().getStringExtra("image").endsWith("ajcldb/18/18_2_a2.png"));
		assertEquals(800, ((ImageView) pv.findViewById(R.id.box_item_image)).getDrawable().getIntrinsicWidth());
		// a document that is gone has no pages
		SlidingCase gone = open("18", "9");
		// A missing document is reported by a toast and adds no page rows.
		waitFor(() -> "无图!".equals(toast()));
		assertEquals(0, pages(gone).getChildCount());
	}
}
