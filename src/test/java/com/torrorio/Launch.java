package com.torrorio;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.torrorio.consts.Consts;
import com.torrorio.sftflyz.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host: the launcher activity of the manifest, against the backend given by
 * -Dbackend=URL or one started here. -Dlogin=user/password logs in and shows the next screen;
 * -Dscreen=class -Dextras=key=value;key=value then starts a screen by its intent, as the screens
 * that nothing in the app starts are started. Run with: mvn -B test -Dtest=Launch
 */
public class Launch extends AppCase {

	@Test
	public void start() throws Exception {
		String given = System.getProperty("backend");
		if (given != null) {
			Consts.URL = given.endsWith("/") ? given : given + "/";
		}
		System.out.println("backend: " + Consts.URL);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = Robolectric.buildActivity(launcher()).setup().get();
		idle(2500);
		show(screen);
		String login = System.getProperty("login");
		if (login != null) {
			String[] up = login.split("/", 2);
			type(screen, R.id.login_user, up[0]);
			type(screen, R.id.login_pwd, up.length > 1 ? up[1] : "");
			click(screen, R.id.login_bt_image);
			idle(2000);
			waitFor(() -> nextStarted() != null || toast() != null);
			if (nextStarted() == null) {
				System.out.println("toast: " + toast());
				return;
			}
			settle(start(nextStarted()));
		}
		String started = System.getProperty("screen");
		if (started != null) {
			Intent intent = new Intent(app(), Class.forName(started));
			for (String pair : System.getProperty("extras", "").split(";")) {
				if (pair.contains("=")) {
					intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
			}
			settle(start(intent));
		}
	}

	private static void settle(Activity a) throws InterruptedException {
		idle(1000);
		Thread.sleep(1000);
		idle(1000);
		show(a);
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
