/*
 * Runs the game screen. onCreate stacks the map, options, message, enfeoff button, personal and
 * provincial panels and a view-mode radio group into one frame. It then loads the world, either
 * from the bundled raw resources (a new game or the tutorial) or from a save slot, focuses on the
 * player and starts the process loop. The activity and its views sit in static fields, so game
 * processes can call static methods here to show choices, messages and enfeoff mode. Saving writes
 * the process, acts, people, provinces, routes and history into one folder, and onDestroy clears
 * the shared lists and nulls the static references.
 */
package cyberix.product.amegashitashiru;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import cyberix.product.amegashitashiru.gui.Help;
import cyberix.product.amegashitashiru.gui.MapView;
import cyberix.product.amegashitashiru.gui.MessageView;
import cyberix.product.amegashitashiru.gui.OptionsView;
import cyberix.product.amegashitashiru.gui.PersonalView;
import cyberix.product.amegashitashiru.gui.ProvincialView;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Portrait;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Route;
import cyberix.product.amegashitashiru.object.Scenario;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Main;
import cyberix.product.amegashitashiru.process.Process;
import cyberix.product.amegashitashiru.process.Selective;
import cyberix.product.amegashitashiru.process.Tutorial;
import cyberix.product.amegashitashiru.process.clan.Enfeoff;
import cyberix.product.amegashitashiru.process.clan.OrganizeArmy;

public class Game extends Activity {
	/**
	 * Set in onCreate and nulled in onDestroy. Every static helper below goes through it or the
	 * view fields, so those helpers work only while this activity exists.
	 */
	private static Game game;//ActivityのThis
	private static MapView map;
	private static MessageView message;
	private static OptionsView options;
	private static PersonalView personal;
	private static ProvincialView provincial;
	private static Portrait.PortraitView portrait;
	private static Button enfeoff;
	private static Resources resources;
	
	public static final Locale LOCALE = null;
	public static final boolean CUT_MESSAGES = false;

	/**
	 * Empty until onCreate fills it with the default display's metrics.
	 */
	public static final DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Taken from Home.random() when the class loads, and taken again on each onCreate.
	 */
	public static Random random = Home.random();
	/**
	 * Flipped by the R key in onKeyDown.
	 */
	public static boolean AI_GREAT_RESULT_REPORT_LOGCAT = false;

	/**
	 * Reads its mode from the intent extras, which it expects to be present. "pc" (together with
	 * "start") begins a new game from the bundled data. "tutorial" runs the tutorial. Otherwise
	 * "path" names a folder under files/save to load.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		game = this;
		resources = getResources();
		random = Home.random();
		// Every game starts its own chronicle; a loaded one points it at its save below.
		History.notify(null);
		// The tutorial uses its own subclasses of the map and options views. Every other path
		// builds the plain ones.
		if (extras.containsKey("tutorial")) {
			map = new MapView.MapViewTutorial(this);
			addContentView(map, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			options = new OptionsView.TutorialOptionsView(this);
			addContentView(options, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		}
		else {
			map = new MapView(this);
			addContentView(map, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			options = new OptionsView(this);
			addContentView(options, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		}
		// Views are added in this order, and later ones draw over earlier ones. So the full-screen
		// personal and provincial panels, added after the map, cover it whenever they are visible.
		message = new MessageView(this);
		addContentView(message, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		enfeoff = (Button)LayoutInflater.from(this).inflate(R.layout.button_enfeoff, null);
		addContentView(enfeoff, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		personal = new PersonalView(this);
		addContentView(personal, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		provincial = new ProvincialView(this);
		addContentView(provincial, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		RadioGroup viewMode = (RadioGroup)LayoutInflater.from(this).inflate(R.layout.radio_group_view_mode, null);
		// The tutorial routes view-mode changes through its own listener. Otherwise the map
		// switches colour mode and names the new mode in a toast.
		if (extras.containsKey("tutorial")) viewMode.setOnCheckedChangeListener(new Tutorial.TutorialOnCheckedChangeListener(map));
		else viewMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				map.setColorMode(checkedId);
				// The toast text is the string resource whose name equals the checked button's id
				// name. A button with id entry name "x" shows R.string.x, so each mode button
				// needs a matching string.
				int id = resources().getIdentifier(resources().getResourceEntryName(checkedId), "string", Game.packageName());
				Toast.makeText(Game.this, id, Toast.LENGTH_SHORT).show();
			}
		});
		addContentView(viewMode, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		enfeoff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The button hides itself before handing control to the Enfeoff process, so
				// isEnfeoffing turns false from this click on.
				view.setVisibility(View.GONE);
				Enfeoff.enfeoff.select(enfeoff);
			}
		});
		if (extras.containsKey("pc")) {//既存のデータを使って新しくゲームを始めるとき
			try {
				int start = extras.getInt("start");
				// The provinces file is read twice: create runs before the routes are created, and
				// set runs after them. This branch reads no people file.
				Province.create(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.provinces))));
				Route.create(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.routes))));
				Province.set(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.provinces))));
				// Applies the scenario for the chosen start value, then makes the person whose id
				// came in "pc" the player.
				Scenario.apply(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.scenario))), start);
				Man.setPC(extras.getString("pc"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so the process is initialised with the start value even when
			// loading above threw.
			Process.initialize(this, extras.getInt("start"));
		}
		else if (extras.containsKey("tutorial")) {
			try {
				Province.create(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.provinces))));
				Route.create(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.routes))));
				Man.create(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.people))));
				Province.set(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.provinces))));
				Man.set(new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.people))));
				// The tutorial always plays as ODA_NOBUNAGA on the bundled people file.
				Man.setPC("ODA_NOBUNAGA");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Tutorial.startTutorial();
		}
		else {//リストなどからロード指定
			try {
				// A slot is a folder files/save/<path> holding provinces, routes, people, acts,
				// init and history text files. As with the bundled data, each create runs before
				// the matching set.
				File slot = new File(new File(getFilesDir(), "save"), extras.getString("path"));
				Province.create(new BufferedReader(new InputStreamReader(new FileInputStream(new File(slot, "provinces.txt")))));
				Route.create(new BufferedReader(new InputStreamReader(new FileInputStream(new File(slot, "routes.txt")))));
				Man.create(new BufferedReader(new InputStreamReader(new FileInputStream(new File(slot, "people.txt")))));
				Act.create(new BufferedReader(new InputStreamReader(new FileInputStream(new File(slot, "acts.txt")))));
				Province.set(new BufferedReader(new InputStreamReader(new FileInputStream(new File(slot, "provinces.txt")))));
				Man.set(new BufferedReader(new InputStreamReader(new FileInputStream(new File(slot, "people.txt")))));
				// A loaded game restores the process from init.txt instead of a start value.
				Process.initialize(this, new BufferedReader(new InputStreamReader(new FileInputStream(new File(slot, "init.txt")))));
				History.notify(new File(slot, "history.txt"));
			} catch (Exception e) {
				e.printStackTrace();
				// A slot that cannot be read whole is not played: the player is back Home.
				home();
				return;
			}
		}
		System.out.println("focusPC");
		// Reached by the new-game and tutorial paths, and by a load that succeeded. It centres the
		// map on the player, refreshes the information shown, then starts the process loop.
		focusPC();
		System.out.println("updateInformation");
		Man.updateInformation(null);
		Process.start();
		System.out.println("posted");
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_game, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menuManual) {
			Help.show(this);
		}
		else if (item.getItemId() == R.id.menuQuit) {
			// In the tutorial, Quit goes straight home without offering the save dialog.
			if (Main.main instanceof Tutorial) home();
			else {
				showDialog();
			}
		}
		else result = false;
		return result;
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared acts, people and routes lists and the process state, so the next game
		// starts empty. It then drops every view reference held statically.
		Act.acts.clear();
		Man.people.clear();
		Route.routes.clear();
		Process.clear();
		game = null;
		map = null;
		message = null;
		options = null;
		personal = null;
		provincial = null;
		portrait = null;
		enfeoff = null;
		resources = null;
	}

	/**
	 * Only ACTION_DOWN events are handled here. Handled keys return true, while R, unlisted keys
	 * and other actions return what the superclass returns.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes a visible person or province panel, and does nothing else on
				// that press.
				if (personal.getVisibility() == View.VISIBLE || provincial.getVisibility() == View.VISIBLE) {
					if(Home.isTutorial()) Tutorial.hidePersonalView();
					personal.setVisibility(View.GONE);
					provincial.setVisibility(View.GONE);
					break;
				}
				// On the player's turn Main may already have gone to the back of the queue, when he
				// is the last agent; canReset tells his turn.
				if (Main.isMain() || Main.canReset) {
					if (Main.main instanceof Tutorial) home();
					else {
						showDialog();
					}
					break;
				}
				//メインでないときはAと同じ処理に進む
			case KeyEvent.KEYCODE_A:
				// createNewFile makes an empty ai.html in the app files folder only if none
				// exists. Failures are printed and ignored.
				try {
					File file = new File(getFilesDir(), "ai.html");
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Prints a key list to the log, then opens the manual.
			case KeyEvent.KEYCODE_H:
				System.out.println("A:AI.write()");
				System.out.println("K:Game.finish()");
				System.out.println("P:Process.write()");
				System.out.println("S:Game.save()");
				System.out.println("X:Man.write()");
				Help.show(this);
				break;
			case KeyEvent.KEYCODE_K:
				// Finishes the activity only in a debuggable build.
				if(isDebugMode()) finish();
				break;
			case KeyEvent.KEYCODE_M:
				try {
					// Prints each person of rank above 0 with total production; rank above 1 also
					// gets own production in brackets.
					for(Man man : Man.people) {
						if(man.rank() > 0) {
							System.out.print(man.toString() + ":" + man.getTotalProduction());
							if(man.rank() > 1) System.out.print("(" + man.getProduction() + ")");
							System.out.println();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case KeyEvent.KEYCODE_P:
				Process.write();
				break;
			case KeyEvent.KEYCODE_R:
				// Toggles the flag and still lets the superclass handle the key, so its return
				// value is used.
				AI_GREAT_RESULT_REPORT_LOGCAT = !AI_GREAT_RESULT_REPORT_LOGCAT;
				ret = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_S:
				save("Saved manually.");
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
			}
		}
		else ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	public static boolean isDebugMode() {
		// Reads FLAG_DEBUGGABLE from the installed application info, independent of
		// BuildConfig.DEBUG.
		return (game.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void home() {
		// Starts Home and finishes this activity, so onDestroy then clears the game state.
		Intent intent = new Intent(game, Home.class);
		game.startActivity(intent);
		game.finish();
	}

	/**
	 * Offers the save folders as a list. Tapping one saves into it; the buttons leave without
	 * saving, close the dialog, or open the manual.
	 */
	public void showDialog() {
		ArrayList<File> files = new ArrayList<File>();
		// Only folders count as slots, and any whose name contains "auto" is left out, so the
		// autosave folder written by save() is never overwritten from here.
		for(File file : new File(getFilesDir(), "save").listFiles()) {
			if(file.isDirectory() && !file.getName().contains("auto")) files.add(file);
		}
		final ListView list = new ListView(this);
		// The positive button finishes without saving. The neutral button has no listener, so it
		// only closes the dialog. The negative button closes it and opens the manual.
		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.gameDialogTitle)
		.setView(list)
		.setPositiveButton(R.string.gameDialogNegative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		})
		.setNeutralButton(R.string.gameDialogNeutral, null)
		.setNegativeButton(R.string.menuManual, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Help.show(Game.this);
			}
		})
		.create();
		// Shows each folder by its name only, instead of the full path that File.toString would
		// give.
		ArrayAdapter<File> adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, files) {
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, null);
				}
				((TextView)view).setText(getItem(position).getName());
				return view;
			}
		};
		list.setAdapter(adapter);
		list.setScrollingCacheEnabled(false);
		list.setBackgroundColor(Color.LTGRAY);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The dialog is dismissed before the slot is written.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				File file = (File)parent.getItemAtPosition(position);
				Process.save(file);
				Act.save(file);
				Man.save(file);
				Province.save(file);
				Route.save(file);
				History.save(file);
				// After writing, the folder is renamed to the player's id, the process time
				// divided by 4, and its remainder. A time of 46 gives <pc id>_11_2.
				file.renameTo(new File(file.getParent(), Man.pc().id + "_" + Process.time() / 4 + "_" + Process.time() % 4));
				Game.home();
			}
		});
		dialog.show();
	}
	
	/**
	 * Null before the first onCreate and after onDestroy.
	 */
	public static Resources resources() {
		return resources;
	}
	
	public static String packageName() {
		return game.getPackageName();
	}

	public static Man focused() {
		return map.getFocused();
	}
	
	/**
	 * The setOptions overloads differ only in what options.set receives. Each stops the process on
	 * the calling thread, then posts the view changes to the UI thread.
	 */
	public static void setOptions(final Action[] options) {
		Process.stop();
		game.runOnUiThread(new Runnable() {
			public void run() {
				map.setViewMode();
				message.setVisibility(View.GONE);
				Game.options.set(options);
			}
		});
	}
	
	public static void setOptions(final Action[][] options) {
		Process.stop();
		game.runOnUiThread(new Runnable() {
			public void run() {
				map.setViewMode();
				// Only this overload also hides the enfeoff button.
				Game.enfeoff.setVisibility(View.GONE);
				message.setVisibility(View.GONE);
				Game.options.set(options);
			}
		});
	}
	
	public static void setOptions(final ArrayList<Object> options) {
		Process.stop();
		game.runOnUiThread(new Runnable() {
			public void run() {
				map.setViewMode();
				message.setVisibility(View.GONE);
				Game.options.set(options);
			}
		});
	}
	
	/**
	 * Unlike the setters around it, this one neither stops the process nor posts to the UI thread.
	 */
	public static void setTag(Action tag) {
		options.setTag(tag);
	}
	
	public static void setOptions(final Selective selective) {
		Process.stop();
		game.runOnUiThread(new Runnable() {
			public void run() {
				map.setViewMode();
				message.setVisibility(View.GONE);
				// The view is tagged with the selective itself before its matrix of choices is
				// shown.
				options.setTag(selective);
				options.set(selective.matrix());
			}
		});
	}

	/**
	 * Hands the choice to the map instead of the options panel. The map receives the callback
	 * together with the selectable options.
	 */
	public static void setMapSingleSelect(final Action callback, final ArrayList<Object> options) {
		Process.stop();
		game.runOnUiThread(new Runnable() {
			public void run() {
				message.setVisibility(View.GONE);
				map.setSelectMode(callback, options);
			}
		});
	}

	/**
	 * Shows the enfeoff button disabled and puts the map into enfeoff mode for the target. The
	 * button stays disabled until setEnfeoffEnabled(true).
	 */
	public static void setEnfeoffMode(final Man target) {
		Process.stop();
		game.runOnUiThread(new Runnable() {
			public void run() {
				message.setVisibility(View.GONE);
				enfeoff.setVisibility(View.VISIBLE);
				enfeoff.setEnabled(false);
				map.setEnfeoffMode(target);
			}
		});
	}

	public static void setEnfeoffEnabled(final boolean enabled) {
		Process.stop();
		game.runOnUiThread(new Runnable() {
			public void run() {
				enfeoff.setEnabled(enabled);
				// The text colour follows the enabled state: white when enabled, dark grey when
				// disabled.
				if (enabled) enfeoff.setTextColor(Color.WHITE);
				else enfeoff.setTextColor(Color.DKGRAY);
			}
		});
	}
	
	/**
	 * Builds the title from time, production, resource and strength on the calling thread, and
	 * posts only setTitle to the UI thread. A player with no location leaves the map where it was.
	 */
	public static void focusPC() {
		Province province = Man.pc().getLocation();
		if (province != null) map.focus(province.x, province.y);
		final StringBuilder title = new StringBuilder();
		title.append(Text.time()).append(' ');
		title.append(Text.get(R.string.informationProduction)).append(':').append(Text.production(Man.pc().getTotalProduction())).append(' ');
		title.append(Text.get(R.string.informationResource)).append(':').append(Text.quantity(Man.pc().getResource())).append(' ');
		title.append(Text.get(R.string.informationStrength)).append(':').append(Text.quantity(Man.pc().getStrength()));
		game.runOnUiThread(new Runnable() {
			public void run() {
				game.setTitle(title);
			}
		});
	}
	
	/**
	 * Replaces the information title set by focusPC.
	 */
	public static void setNavigation(final String message) {
		game.runOnUiThread(new Runnable() {
			public void run() {
				game.setTitle(message);
			}
		});
	}
	
	/**
	 * Delegates straight to the message view without posting to the UI thread.
	 */
	public static void postMessage(final Object text, final CharSequence entity) {
		message.post(text, entity);
	}
	
	public static void postMessagePuppet(final Object text, final CharSequence entity) {
		message.postPuppet(text, entity);
	}

	public static void postImage(final int id) {
		message.post(id);
	}
	
	public static void setDestination(int x, int y) {
		map.move(x, y);
	}

	public static boolean isMoving() {
		return map.isMoving();
	}

	/**
	 * Follows the button's visibility, which setEnfeoffMode sets and the button's own click
	 * clears.
	 */
	public static boolean isEnfeoffing() {
		return enfeoff.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * True only while the options view is tagged with the OrganizeArmy singleton.
	 */
	public static boolean isOrganizing() {
		return options.getTag() == OrganizeArmy.organizeArmy;
	}
	
	/**
	 * The same check the back key uses before closing the panels.
	 */
	public static boolean isHidingMap() {
		return personal.getVisibility() == View.VISIBLE || provincial.getVisibility() == View.VISIBLE;
	}
	
	public static boolean isShowingMessage() {
		return message.getVisibility() == View.VISIBLE;
	}
	
	public static void hideMessage() {
		message.setVisibility(View.GONE);
	}
	
	public static void hideOptions() {
		options.setVisibility(View.GONE);
	}
	
	public static void showInformation(Man man) {
		personal.show(man);
	}
	
	public static void showInformation(Province province) {
		provincial.show(province);
	}
	
	/**
	 * Autosaves into files/save/auto. showDialog keeps that folder out of its slot list.
	 */
	public static void save() {
		File folder = new File(new File(game.getFilesDir(), "save"), "auto");
		Process.save(folder);
		Act.save(folder);
		Man.save(folder);
		Province.save(folder);
		Route.save(folder);
		// History goes last. Its save points the chronicle at the file just written.
		History.save(folder);
	}
	

	/**
	 * Logs the message with a short stack trace and saves only the people, into the root of the
	 * files folder rather than a slot.
	 */
	public static void save(String message) {
		System.out.println(message);
		Toast.makeText(game, message, Toast.LENGTH_LONG).show();
		trace();
		Man.save(game.getFilesDir());
	}

	public static void showHistory() {
		Intent intent = new Intent(game, History.class);
		game.startActivity(intent);
		game.finish();
	}

	/**
	 * Consumes lines up to the closing "}" of the current block, recursing on each "{" so nested
	 * blocks are skipped whole. For the lines "a", "{", "b", "}", "}", the inner call takes "b"
	 * and "}", and the outer call returns at the last "}". Exceptions are printed and end the
	 * skip.
	 */
	public static void skip(BufferedReader br) {
		try {
			while(true) {
				String line = br.readLine();
				if(line.contains("}")) return;
				else if(line.contains("{")) skip(br);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints up to the first ten frames of the current thread's stack. With a shorter stack, the
	 * swallowed exception ends the loop.
	 */
	public static void trace() {
		try {
			for(int i = 0; i < 10; i++)
				System.out.println(Thread.currentThread().getStackTrace()[i].toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Turns "Y.Q" into 4*Y + Q - 1 and a bare "Y" into 4*Y. For example, "11.1" gives 44, "11.3"
	 * gives 46 and "11" gives 44.
	 */
	public static int parseTime(String time) {
		int result = 0;
		if(time.contains(".")) {//11.1
			result = 4 * Integer.parseInt(time.substring(0, time.indexOf('.'))); 
			result = result + Integer.parseInt(time.substring(time.indexOf('.') + 1)) - 1;
		}
		else result = 4 * Integer.parseInt(time);
		return result;
	}
	
	/**
	 * Reads a fraction resource with base and parent base both 1, so "50%" and "50%p" both give
	 * 0.5.
	 */
	public static float getFloat(int id) {
		return resources.getFraction(id, 1, 1);
	}
	
	/**
	 * Overwrites a file in external storage with the stack frames of an Exception or Error,
	 * written one after another. Any other object leaves the file empty.
	 */
	public static void outputException(Object object) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "AmegashitashiruDebug.txt");
			FileWriter fw = new FileWriter(file);
			if (object instanceof Exception) {
				for (StackTraceElement traced : ((Exception)object).getStackTrace()) {
					fw.write(traced.toString());
				}
			} else if (object instanceof Error) {
				for (StackTraceElement traced : ((Error)object).getStackTrace()) {
					fw.write(traced.toString());
				}
			}
			fw.flush();
			fw.close();
		} catch (Exception e) {//ファイル操作時のException
			e.printStackTrace();
		}
	}
}
