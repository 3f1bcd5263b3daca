package cyberix.product.amegashitashiru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Plays the Android host for the tests: starts activities as the system would and runs the UI. */
public final class Host {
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
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity that the given one started last, now running. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("nothing was started by " + from);
		return start(intent);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
