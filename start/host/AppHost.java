package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dorlador.gq.india.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ContentServer;

/**
 * The host's part of running the app under Robolectric: the servers on this machine, the screen,
 * launching the launcher activity, starting each activity the app asks for, letting time pass,
 * and reporting what is on screen (visible texts and a PNG under target/screens/).
 */
public class AppHost {
	/** The content server's port; res/values/settings.xml points the app at it. */
	public static final int PORT = Integer.getInteger("content.port", 8089);
	public static final String PHONE = "w411dp-h891dp-normal-port-xhdpi";
	public static final String TABLET = "sw800dp-w1280dp-h800dp-xlarge-land-mdpi";
	private static int shots;

	public static void startServers() {
		try {
			ContentServer.start(PORT);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void setScreen(boolean tablet) {
		RuntimeEnvironment.setQualifiers(tablet ? TABLET : PHONE);
	}

	/** Launches SplashActivity as the launcher would, with an optional "link" extra or link data. */
	public static Activity launch(String linkExtra, String linkData) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		if (linkExtra != null)
			intent.putExtra("link", linkExtra);
		if (linkData != null)
			intent.setData(Uri.parse(linkData));
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** From the launcher, past the splash screen's four seconds, to the screen it opens. */
	public static Activity home(boolean tablet, String linkExtra, String linkData) {
		setScreen(tablet);
		Activity splash = launch(linkExtra, linkData);
		pass(Duration.ofSeconds(4));
		return follow(splash);
	}

	/** Lets time pass until the condition holds, for at most the given real time; says whether it held. */
	public static boolean waitFor(Duration realTime, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + realTime.toMillis();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			pass(Duration.ofMillis(200));
		}
		return true;
	}

	/**
	 * Lets the given time pass on the main looper while the app's network threads run, drawing the
	 * windows as a display does.
	 */
	public static void pass(Duration duration) {
		for (long ms = 0; ms < duration.toMillis(); ms += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawWindows();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws the top activity's window and the windows above it, as a display draws each frame:
	 * view animations move and some drawables load only when drawn.
	 */
	private static void drawWindows() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View root = windows.get(i);
			if (root.isShown()) {
				Picture picture = new Picture();
				root.draw(picture.beginRecording(root.getWidth(), root.getHeight()));
				picture.endRecording();
			}
			if (((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
				return;
		}
	}

	/** Starts the activity that the given one asked for last, or returns null if none. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		try {
			Class cls = Class.forName(next.getComponent().getClassName());
			ActivityController controller = Robolectric.buildActivity(cls, next);
			return (Activity) controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the visible text views of the activity and of a showing dialog. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The shown text view under the given view, itself included, that shows the text; null if none. */
	public static TextView withText(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Prints the activity on screen with its visible texts and saves its picture. */
	public static void report(Activity activity) {
		System.out.println("SCREEN " + activity.getClass().getName());
		for (String text : visibleTexts(activity))
			System.out.println("  | " + text.replace('\n', ' '));
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.out.println("  saved " + file);
		}
	}
}
