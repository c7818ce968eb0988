/*
 * Robolectric tests of the home screen Main after logging in as different users. The admin sees
 * the line_05 row, a badge beside main_05 and a saved signature bitmap. The "lawyer" user has
 * line_05 hidden and gets no signature file. An activity built without any login also hides
 * line_05. Badges are polled with waitFor before they are read.
 */
package com.torrorio.sftflyz.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.AppCase;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainTest extends AppCase {

	/**
	 * Scans the siblings of the given view for the first visible BadgeView and returns its text.
	 * While no badge is visible it returns null, and the waitFor calls poll on that.
	 */
	private static String badge(Main main, int line) {
		ViewGroup frame = (ViewGroup) main.findViewById(line).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView && frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return ((BadgeView) frame.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void adminSeesAssignmentWithItsBadgeAndSignature() {
		Main main = login("admin");
		assertEquals(View.VISIBLE, main.findViewById(R.id.line_05).getVisibility());
		waitFor(() -> badge(main, R.id.main_05) != null);
		assertEquals("18", badge(main, R.id.main_05));
		assertTrue(new File(FileUtil.getSaveFilePath("sign"), "1.0.bmp").length() > 0);
		// onKeyDown is called directly with a hand-built Back event, and the first press is
		// expected to show the toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
	}

	@Test
	public void handlerSeesNoAssignmentLineAndNoEmptySignature() {
		Main main = login("lawyer");
		assertEquals(View.GONE, main.findViewById(R.id.line_05).getVisibility());
		waitFor(() -> badge(main, R.id.main_06) != null);
		assertEquals("3", badge(main, R.id.main_06));
		assertFalse(new File(FileUtil.getSaveFilePath("sign"), "2.0.bmp").exists());
	}

	@Test
	public void startsWithNoUserAsAfterARestore() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle(1000);
		assertEquals(View.GONE, main.findViewById(R.id.line_05).getVisibility());
	}
}
