package cyberix.product.amegashitashiru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cyberix.product.amegashitashiru.gui.MapView;
import cyberix.product.amegashitashiru.gui.MessageView;
import cyberix.product.amegashitashiru.gui.OptionsView;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.process.Action;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Plays the Android host for the tests: starts activities as the system would and runs the UI. */
public final class Host {
	private static final java.io.ByteArrayOutputStream ERRORS = new java.io.ByteArrayOutputStream();
	static {
		final java.io.PrintStream err = System.err;
		System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
			@Override public void write(int b) {
				err.write(b);
				synchronized (ERRORS) { ERRORS.write(b); }
			}
		}, true));
	}

	/**
	 * What the app printed to the error stream (stack traces) since the last call, less the line
	 * Robolectric prints when it looks up the name of a framework drawable that has none.
	 */
	public static String errors() {
		synchronized (ERRORS) {
			String printed = ERRORS.toString().replace("Invalid ID 0x00000000.\n", "");
			ERRORS.reset();
			return printed;
		}
	}

	public static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

	/** Starts Home from the manifest's launcher intent, with the given billing service bound. */
	public static Home home(IInAppBillingService.Stub billing) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING,
				new ComponentName("com.android.vending", billing.getClass().getName()), billing);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (Home)start(launch);
	}

	public static Home home() {
		return home(new BillingStandIn(RuntimeEnvironment.getApplication()));
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			if (controller.get() instanceof Game) latest = (Game)controller.get();
			MapView map = find(controller.get().getWindow().getDecorView(), MapView.class);
			if (map != null) display(map);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static final java.util.Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.HashMap<>();
	private static Game latest;

	/** The lifecycle of an activity started here: pause, resume, destroy it as the system would. */
	public static ActivityController<? extends Activity> controller(Activity activity) {
		return CONTROLLERS.get(activity);
	}

	/**
	 * Plays the device's display for the map: Robolectric gives a SurfaceView no surface, so the
	 * map gets one backed by a bitmap, reported created as a device would, and gone with the window.
	 */
	private static void display(final MapView map) {
		final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		SurfaceHolder surface = new SurfaceHolder() {
			public Canvas lockCanvas() {
				if (!map.isAttachedToWindow()) return null;
				FRAME.lock();
				return new Canvas(screen);
			}
			public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
			public void unlockCanvasAndPost(Canvas canvas) { if (FRAME.isHeldByCurrentThread()) FRAME.unlock(); }
			public Rect getSurfaceFrame() { return new Rect(0, 0, 800, 480); }
			public Surface getSurface() { return null; }
			public boolean isCreating() { return false; }
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
		};
		try {
			java.lang.reflect.Field holder = MapView.class.getDeclaredField("holder");
			holder.setAccessible(true);
			holder.set(map, surface);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		map.surfaceCreated(surface);
	}

	/** Held while the map draws a frame on that display: the drawing thread reads the game's state unlocked. */
	private static final java.util.concurrent.locks.ReentrantLock FRAME = new java.util.concurrent.locks.ReentrantLock();

	/** Changes the game's state from the test between two frames of the map, as a whole. */
	public static void between(Runnable change) {
		FRAME.lock();
		try {
			change.run();
		} finally {
			FRAME.unlock();
		}
	}

	/** A new game as the lord at the start ("1551.1"), begun from Home with the intent its new-game dialog sends. */
	public static Game newGame(String lord, String start) {
		return newGame(home(), lord, start);
	}

	public static Game newGame(Home home, String lord, String start) {
		return (Game)start(new Intent(home, Game.class).putExtra("pc", lord).putExtra("start", Game.parseTime(start)));
	}

	/** Ends a game as the system does: it stops, its map's surface goes with the window, then it is destroyed. */
	public static void quit(Game game) throws InterruptedException {
		controller(game).pause().stop();
		MapView map = find(game.getWindow().getDecorView(), MapView.class);
		((ViewGroup)map.getParent()).removeView(map);
		Thread.sleep(500); // the drawing thread finishes the frame in hand
		controller(game).destroy();
	}

	/** Quits the game started last, if it still runs. */
	static void quitLatest() throws InterruptedException {
		if (latest != null && !latest.isDestroyed()) quit(latest);
	}

	/** The activity that the given one started last, now running. */
	public static Activity next(android.content.ContextWrapper from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("nothing was started by " + from);
		return start(intent);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the game's worker thread to stop, then runs what it left for the UI thread. */
	public static void settle() {
		for (int i = 0; i < 1000; i++) {
			Thread worker = worker();
			try {
				if (worker != null) worker.join(120000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			if (worker != null && worker.isAlive()) throw new AssertionError("the game does not stop");
			idle();
			if (worker() == worker) break;
		}
		File crash = new File(Environment.getExternalStorageDirectory(), "AmegashitashiruDebug.txt");
		if (crash.exists()) throw new AssertionError("the game's worker died; see the stack trace above");
	}

	static Thread worker() {
		try {
			java.lang.reflect.Field f = cyberix.product.amegashitashiru.process.Process.class.getDeclaredField("thread");
			f.setAccessible(true);
			return (Thread)f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The message on screen as "caption: text". */
	public static String shown(MessageView message) {
		return ((TextView)message.findViewById(R.id.messageCaption)).getText() + ": " + ((TextView)message.findViewById(R.id.messageText)).getText();
	}

	/** Taps the empty sea at the map's corner, which brings the player's options back on his turn. */
	public static void menu(Game game) {
		touch(find(game.getWindow().getDecorView(), MapView.class), 100);
		settle();
	}

	/**
	 * Taps through the messages shown, returning them as "caption: text", until something else is
	 * asked or the game is over: a user cannot tap the game once its History is on top.
	 */
	public static List<String> read(Game game) {
		List<String> read = new ArrayList<String>();
		settle();
		MessageView message = find(game.getWindow().getDecorView(), MessageView.class);
		for (int i = 0; message.getVisibility() == View.VISIBLE && !game.isFinishing() && i < 2000; i++) {
			read.add(shown(message));
			message.performClick();
			settle();
		}
		return read;
	}

	/**
	 * Answers whatever is asked with its last option until this option is offered; returns what was
	 * shown, none of it error text. When the player's game ends first, the test is begun again.
	 */
	public static List<String> until(Game game, String label) {
		List<String> read = new ArrayList<String>();
		for (read.addAll(read(game)); !labels(game).contains(label); read.addAll(read(game))) {
			if (game.isFinishing()) throw new Play.Again("his game is over: " + read);
			List<String> labels = labels(game);
			if (labels.contains("Rest")) throw new AssertionError(label + " was not offered: " + read);
			tap(game, labels.get(labels.size() - 1));
		}
		if (read.toString().contains("Error")) throw new AssertionError(read.toString());
		return read;
	}

	/** The option buttons on screen, laid out as the user sees them. */
	public static List<Button> options(Game game) {
		OptionsView view = find(game.getWindow().getDecorView(), OptionsView.class);
		List<Button> buttons = new ArrayList<Button>();
		if (view.getVisibility() != View.VISIBLE) return buttons;
		for (int i = 0; i < view.getCount(); i++) {
			for (int k = 0; k < 20 && view.getChildAt(i - view.getFirstVisiblePosition()) == null; k++) { // setSelection does not scroll in touch mode
				view.scrollListBy(i < view.getFirstVisiblePosition() ? -view.getHeight() / 2 : view.getHeight() / 2);
				idle();
			}
			buttons.add((Button)view.getChildAt(i - view.getFirstVisiblePosition()));
		}
		return buttons;
	}

	public static List<String> labels(Game game) {
		List<String> labels = new ArrayList<String>();
		for (Button b : options(game)) labels.add(b.getText().toString());
		return labels;
	}

	/** Taps the option with this label, as a user does (a short touch), and lets the game run. */
	public static void tap(Game game, String label) {
		for (Button b : options(game))
			if (b.getText().toString().equals(label)) {
				touch(b, 100);
				settle();
				return;
			}
		throw new AssertionError("no option " + label + " in " + labels(game));
	}

	/** The man's newest pending issue of this action with this second object (the world's own lords may have placed older ones). */
	public static Act issue(Man man, Action action, Object object1) {
		Act newest = null;
		for (Object o : man.getProcessIssueTargets(new ArrayList<Object>()))
			if (((Act)o).action == action && object1.equals(((Act)o).object1)) newest = (Act)o;
		return newest;
	}

	/** Taps the option whose object this is, and lets the game run. */
	public static void pick(Game game, Object option) {
		for (Button b : options(game))
			if (option.equals(b.getTag())) {
				touch(b, 100);
				settle();
				return;
			}
		throw new AssertionError("no option " + option + " in " + labels(game));
	}

	public static void touch(View view, long millis) {
		touch(view, 1, 1, millis);
	}

	private static void touch(View view, float x, float y, long millis) {
		long down = Math.max(SystemClock.uptimeMillis(), 2000);
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Touches the province on the map for so long (under 200 ms a tap, up to 2 s a long press) and lets the game run. */
	public static void press(Game game, Province province, long millis) {
		MapView map = find(game.getWindow().getDecorView(), MapView.class);
		try {
			java.lang.reflect.Field x = MapView.class.getDeclaredField("x"), y = MapView.class.getDeclaredField("y"), scale = MapView.class.getDeclaredField("scale");
			x.setAccessible(true);
			y.setAccessible(true);
			scale.setAccessible(true);
			float s = scale.getFloat(map);
			touch(map, (province.x - x.getFloat(map)) * s + map.getWidth() / 2, (province.y - y.getFloat(map)) * s + map.getHeight() / 2, millis);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				T found = find(((ViewGroup)view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
