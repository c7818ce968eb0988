/*
 * Tests ImageUpload's grid of picture tiles and its upload. Two PNGs are written first, and the
 * screen is started with a case's extras. A tile is dragged and another is deleted. Pictures are
 * then picked in ImageSelectorActivity and submitted, and the case's document list is checked for
 * the new material. Robolectric's native graphics mode is used, so the bitmaps are drawn for real.
 */
package com.torrorio.sftflyz.activity.pselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.torrorio.AppCase;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.usercase.CaseUserWdmlList;
import com.torrorio.sftflyz.activity.usercase.CaseUserwjTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadTest extends AppCase {

	/**
	 * ImageUpload and CaseUserWdmlList both get these extras, so both address case number 23 and
	 * the material 其他材料; lx is added for the list.
	 */
	private static Intent extras(Intent i) {
		return i.putExtra("subtitle", "（2024）法援字第023号").putExtra("workmemo", "城东法律援助工作站")
				.putExtra("number", "23").putExtra("name", "其他材料").putExtra("flag", "1");
	}

	/** Long-presses the cell at from, drags the finger onto the cell at to, and lets go. */
	private static void drag(DragGridView grid, int from, int to) {
		// Touches land 5 pixels inside each cell's top-left corner. The one-second idle after the
		// down event comes before the move, and the event times t+1100 and t+1200 lie past that
		// second.
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
		idle(1000);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
	}

	@Test
	public void tilesAreDraggedAndPicturesUploaded() throws Exception {
		CaseUserwjTest.picture("a.png", Color.RED);
		CaseUserwjTest.picture("b.png", Color.GREEN);
		login("station");
		ImageUpload up = start(extras(new Intent(app(), ImageUpload.class)));
		assertEquals("其他材料", text(up, R.id.list_name));
		DragGridView grid = up.findViewById(R.id.dragGridView);
		// The grid holds nine tiles before any picture is chosen.
		assertEquals(9, grid.getCount());
		Object first = grid.getItemAtPosition(0), second = grid.getItemAtPosition(1);
		drag(grid, 0, 4);
		// After dragging 0 onto 4, the old first item sits at 4 and the old second is at 0, so the
		// items in between shifted up by one.
		assertSame(first, grid.getItemAtPosition(4));
		assertSame(second, grid.getItemAtPosition(0));
		// Deleting the tile at child 5 lowers the count from 9 to 8.
		grid.getChildAt(5).findViewById(R.id.activity_item_ivDelete).performClick();
		assertEquals(8, grid.getCount());

		click(up, R.id.mail_queding);
		assertEquals("请选择图片！", toast());
		click(up, R.id.mail_image);
		ImageSelectorActivity sel = start(nextStarted());
		GridView pics = sel.findViewById(R.id.image_grid);
		// The selector shows three cells: position 0 is the camera cell, then the two written
		// pictures, which are picked at 1 and 2.
		waitFor(() -> pics.getCount() == 3);
		pics.performItemClick(null, 1, 1);
		pics.performItemClick(null, 2, 2);
		click(sel, R.id.title_right);

		// The first submit runs under failing. The second, plain submit finishes the screen with
		// result code 1003.
		failing(() -> click(up, R.id.mail_queding));
		click(up, R.id.mail_queding);
		waitFor(up::isFinishing);
		assertEquals("上传成功", toast());
		assertEquals(1003, shadowOf(up).getResultCode());
		CaseUserWdmlList ml = start(extras(new Intent(app(), CaseUserWdmlList.class)).putExtra("lx", "1"));
		ListView docs = ml.findViewById(R.id.case_doc_box_list);
		// After the upload the list has four rows, and the new material is at row 2 with leading
		// spaces in its title.
		waitFor(() -> docs.getCount() == 4);
		assertEquals("   2、其他材料", ((android.widget.TextView) docs.getAdapter().getView(2, null, docs)
				.findViewById(R.id.box_item_title)).getText().toString());
	}
}
