package com.torrorio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.torrorio.consts.Consts;
import com.torrorio.sftflyz.activity.Login;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.home.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the app's tests: a fresh backend stand-in per test, the app pointed at it,
 * and waiting on the main looper for the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		Consts.URL = backend.url();
		Consts.SESSIONID = "";
		Consts.userjson = "";
		Consts.user = null;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Points the app at a port where nothing listens, as with no network. */
	protected static void offline() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			Consts.URL = "http://localhost:" + s.getLocalPort() + "/";
		}
	}

	/**
	 * Runs the action with the network down, waits for its failure to be told with no dialog of
	 * its own left up, and comes back online.
	 */
	protected static void failing(Runnable action) throws IOException {
		String url = Consts.URL;
		ShadowToast.reset();
		ShadowDialog.reset();
		offline();
		action.run();
		waitFor(() -> "网络异常".equals(toast()));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d == null || !d.isShowing());
		Consts.URL = url;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The activity class the manifest names for MAIN/LAUNCHER. */
	@SuppressWarnings("unchecked")
	protected static Class<? extends Activity> launcher() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
	}

	/** Runs the main looper, with its clock moved on by the given time, until the condition holds. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted() {
		return shadowOf(app()).peekNextStartedActivity();
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			shadowOf(app()).getNextStartedActivity();
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Types the login into the launcher screen and presses its button, as a user does. */
	protected static Login typeLogin(String user, String pwd) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_user, user);
		type(login, R.id.login_pwd, pwd);
		click(login, R.id.login_bt_image);
		idle(2000);
		return login;
	}

	/** Logs in through the launcher screen and starts the main menu it opens. */
	protected static Main login(String user) {
		typeLogin(user, "123456");
		waitFor(() -> nextStarted() != null);
		return start(nextStarted());
	}

	/** Rows of a list without XListView's header and footer. */
	protected static int rows(ListView lv) {
		return lv.getAdapter() instanceof HeaderViewListAdapter ? lv.getCount() - 2 : lv.getCount();
	}

	protected static View item(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	protected static String row(ListView lv, int position) {
		View v = item(lv, position);
		TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.box_item_title);
		return t.getText().toString().trim();
	}

	protected static void tap(ListView lv, int position) {
		lv.performItemClick(item(lv, position), position, position);
	}

	/** Taps a row and starts the screen it opens. */
	protected static <T extends Activity> T open(ListView lv, int position) {
		tap(lv, position);
		return start(nextStarted());
	}

	/** Hands a finished screen's result back to the one that started it. */
	protected static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
	}
}
