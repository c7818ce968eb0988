/*
 * Drives the file picker under Robolectric with a mounted external storage holding one folder and
 * one file inside it. Tapping a folder lists its contents, and finish() inside a subfolder goes
 * back up a level instead of closing the picker. Tapping the file ends the activity with result
 * code 5 and the file's absolute path in the "path" extra.
 */
package com.torrorio.sftflyz.activity.usercase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.AppCase;
import com.torrorio.sftflyz.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class FileListActivityTest extends AppCase {

	/**
	 * Reads the name shown by the adapter's view for a row, so the test checks the rows the list
	 * actually builds.
	 */
	private static String name(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.file_item_name)).getText().toString();
	}

	@Test
	public void descendsIntoAFolderAndReturnsTheChosenFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		File file = new File(dir, "apply.pdf");
		assertTrue(file.createNewFile());
		FileListActivity f = start(new Intent(app(), FileListActivity.class));
		assertEquals("选择文件", text(f, R.id.common_title_text));
		ListView lv = f.findViewById(R.id.file_phone_list);
		assertEquals(1, lv.getCount());
		assertEquals("docs", name(lv, 0));

		tap(lv, 0);
		assertEquals("apply.pdf", name(lv, 0));
		// Inside "docs", finish() only climbs back to the storage root, so the picker stays open.
		f.finish();
		assertFalse(f.isFinishing());
		assertEquals("docs", name(lv, 0));

		// The first tap re-enters "docs" and the second picks apply.pdf.
		tap(lv, 0);
		tap(lv, 0);
		assertTrue(f.isFinishing());
		assertEquals(5, shadowOf(f).getResultCode());
		assertEquals(file.getAbsolutePath(), shadowOf(f).getResultIntent().getStringExtra("path"));
	}
}
