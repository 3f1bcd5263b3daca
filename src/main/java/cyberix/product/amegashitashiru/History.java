/*
 * Keeps the game's chronicle. Entries written during play collect in a static buffer. save appends
 * them to the current chronicle file, writes the result to the slot and points at that written
 * file. The activity shows the file plus the buffer, turning each line into a localised sentence
 * or a time heading.
 */
package cyberix.product.amegashitashiru;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Text;

public final class History extends Activity {
	/**
	 * The on-disk chronicle that the buffer continues; null for a new game.
	 */
	private static File file;
	private static final StringBuilder history = new StringBuilder();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		TextView textView = (TextView)findViewById(R.id.historyText);
		StringBuilder all = new StringBuilder();
		if (file != null) {
			try {
				FileReader in = new FileReader(file);
				while(true) {
					int c = in.read();
					if (c == -1) break;
					else all.append((char)c);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		all.append(history);
		textView.setText(format(all.toString()));
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Dropping the file after viewing means a later onCreate shows only the buffer.
			file = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Switches to another chronicle and discards any unsaved entries.
	 */
	public static void notify(File notified) {
		file = notified;
		history.delete(0, history.length());
	}
	
	public static void save(File directory) {
		try {
			StringBuilder all = new StringBuilder();
			if (file != null) {
				FileReader in = new FileReader(file);
				while(true) {
					int c = in.read();
					if (c == -1) break;
					else all.append((char)c);
				}
				in.close();
			}
			File output = new File(directory, "history.txt");
			output.createNewFile();
			FileWriter out = new FileWriter(output);
			// Writes the old contents and then the buffer. The buffer is then cleared and the file
			// repointed, so a later save never writes an entry twice.
			out.append(all).append(history);
			out.flush();
			out.close();
			history.delete(0, history.length());
			file = output;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A record is its fields joined by ';' and ended by writeln. For example, write("K") followed
	 * by writeln("X") gives "K;X\n".
	 */
	public static void write(String value) {
		history.append(value).append(';');
	}
	
	public static void writeln(String value) {
		history.append(value).append('\n');
	}
	
	private CharSequence format(String text) {
		StringBuilder formatted = new StringBuilder();
		// Collapses the separators written next to brackets, e.g. "[;A;B;]" becomes "[A;B]", which
		// stays one field. A line with a single field is a time and becomes a heading.
		for (String line : text.replace("[;", "[").replace(";]", "]").split("\n")) {
			// Splits on each ';' that is not inside brackets. "K;X;[A;B]" gives the three fields
			// K, X and [A;B].
			String[] objects = line.split(";(?![^\\[]*\\])");
			if (objects.length == 1) {
				try {
					formatted.append(Text.time(Integer.parseInt(objects[0]))).append('\n');
				} catch (Exception e) {
				}
				continue;
			}
			boolean isNoteworthy = false;
			// Fields from the second on are mapped as OBJ1, OBJ2 and so on. A line is kept only if
			// one field is a single noteworthy Actor, since a bracketed list is never an Actor.
			for (int i = 1; i < objects.length; i++) {
				Object object = get(objects[i]);
				Text.map("OBJ" + i, object);
				if (object instanceof Actor && ((Actor)object).isNoteworthy()) {
					isNoteworthy = true;
				}
			}
			if (!isNoteworthy) continue;
			try {
				System.out.println("history" + objects[0]);
				// The first field picks the string resource "history" plus that field. A line
				// whose resource is missing is logged and skipped.
				formatted.append(Text.get(getResources().getIdentifier("history" + objects[0], "string", getPackageName())));
				formatted.append('\n');
			} catch (Exception e) {
				System.out.println("History.format:" + line);
				e.printStackTrace();
				continue;
			}
		}
		return formatted;
	}
	
	/**
	 * "[...]" becomes a list of actors, and "[]" becomes an empty list. An upper-case id becomes
	 * one Actor. Any other text becomes its string resource id, or stays as plain text when no
	 * such resource exists.
	 */
	private Object get(String source) {
		Object result;
		if (source.startsWith("[")) {
			ArrayList<Object> list = new ArrayList<Object>();
			result = list;
			source = source.replace("[", "").replace("]", "");
			if (!source.isEmpty()) {
				for(String actor : source.split(";")) {
					list.add(Actor.get(actor));
				}
			}
		}
		else if (source.matches("[A-Z][A-Z0-9_]*")) {
			result = Actor.get(source);
		}
		else {
			int id = Game.resources().getIdentifier(source, "string", Game.packageName());
			if (id == 0) result = source;
			else result = id;
		}
		return result;
	}
}
