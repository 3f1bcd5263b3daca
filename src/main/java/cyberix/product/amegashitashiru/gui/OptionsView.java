/*
 * Shows a side or center menu of choices that is its own `ListAdapter`, holding mixed options in
 * `options`. Possible options are single `Action`s, `Action[]` groups, `Integer` text ids, `Man`
 * courtiers or other objects. Each `set` overload filters or copies options, picks a width,
 * reattaches the adapter and makes the list visible. Every row is a button tagged with its option.
 * A short tap hides the menu and either opens a group, makes an action the current tag, or passes
 * the choice to the tagged `Selective` or `Action`. A long tap shows a help toast.
 * `TutorialOptionsView` enables only the rows the tutorial expects.
 */
package cyberix.product.amegashitashiru.gui;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Selective;
import cyberix.product.amegashitashiru.process.Tutorial;
import cyberix.product.amegashitashiru.process.clan.Legislate;
import cyberix.product.amegashitashiru.process.clan.OrganizeArmy;
import cyberix.product.amegashitashiru.process.clan.Recruit;

@SuppressLint("ViewConstructor")
public class OptionsView extends ListView implements ListAdapter,
		View.OnTouchListener {

	private final ArrayList<Object> options;

	/**
	 * Narrow menu at 30% of screen width on the right; on a 1080-pixel screen this gives 324
	 * pixels, while `large` gives 864 pixels centered.
	 */
	private final FrameLayout.LayoutParams small = new FrameLayout.LayoutParams(
			(int) (Game.metrics.widthPixels * 0.3f),
			FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);

	private final FrameLayout.LayoutParams large = new FrameLayout.LayoutParams(
			(int) (Game.metrics.widthPixels * 0.8f),
			FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

	public OptionsView(Game game) {
		super(game);
		options = new ArrayList<Object>();
		this.setCacheColorHint(Color.TRANSPARENT);
		this.setVisibility(ListView.GONE);
	}

	public void set(Action[] actions) {
		this.setLayoutParams(small);
		options.clear();
		for (Action a : actions)
			if (a.calculate() > Float.NEGATIVE_INFINITY)
				options.add(a);
		this.setAdapter(this);
		this.setVisibility(ListView.VISIBLE);
	}

	public void set(Action[][] actions) {
		this.setLayoutParams(small);
		options.clear();
		for (Action[] group : actions) {
			// A multi-action group is kept as a submenu if any member is available; a one-action
			// group is flattened to that action. An empty group has no available member and is
			// dropped.
			if (group.length != 1) {
				boolean available = false;
				for (Action a : group)
					if (a.calculate() > Float.NEGATIVE_INFINITY) {
						available = true;
						break;
					}
				if (available)
					options.add(group);
			} else if (group[0].calculate() > Float.NEGATIVE_INFINITY)
				options.add(group[0]);
		}
		this.setAdapter(this);
		this.setVisibility(ListView.VISIBLE);
	}

	public void set(ArrayList<Object> objects) {
		// The first element decides the width, so the list must hold at least one element; `Act`
		// lists get the wide layout.
		if (objects.get(0) instanceof Act)
			this.setLayoutParams(large);
		else
			this.setLayoutParams(small);
		options.clear();
		options.addAll(objects);
		this.setAdapter(this);
		this.setVisibility(ListView.VISIBLE);
	}

	public void set(Man liege, Man commander) {
		this.setLayoutParams(small);
		options.clear();
		int size = liege.getCourtSize();
		for (int i = 0; i < size; i++) {
			Man m = liege.getCourtier(i);
			// Only rank-1 courtiers who are not the given commander and not already commanding are
			// offered.
			if (m.rank() == 1 && m != commander && !m.isCommander())
				options.add(m);
		}
		this.setAdapter(this);
		this.setVisibility(ListView.VISIBLE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Rows are recycled, so the touch listener is attached only at inflation and the color is
		// reset to white on every bind.
		if (v == null) {
			v = LayoutInflater.from(this.getContext()).inflate(
					R.layout.button_option, null);
			v.setOnTouchListener(this);
		}
		((Button) v).setTextColor(Color.WHITE);
		Object o = options.get(position);
		if (o instanceof Action[])
			((Button) v).setText(Text.get(((Action[]) o)[0].group));
		else if (o instanceof Action)
			((Button) v).setText(Text.get(((Action) o).name));
		else if (o instanceof Integer)
			((Button) v).setText(Text.get(((Integer) o).intValue()));
		else if (o instanceof Man && this.getTag() == OrganizeArmy.organizeArmy) {
			((Button) v).setText(o.toString());
			// When the list ends with an `Integer`, men not yet in the army are drawn gray.
			if (options.get(options.size() - 1) instanceof Integer
					) {
				if (!OrganizeArmy.organizeArmy.contains((Man) o))
					((Button) v).setTextColor(Color.GRAY);
			}
		} else
			((Button) v).setText(o.toString());
		// The tag carries the option to `onTouch` and to the tutorial subclass.
		v.setTag(o);
		return v;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return options.isEmpty();
	}

	/**
	 * No observers are kept; each `set` call reattaches the adapter to refresh rows.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are never enabled for list clicks; selection runs only through each button's touch
		// listener.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// long press shows help, short press selects
			if (event.getEventTime() - event.getDownTime() > 250) {
				// For an action, the help key is the resource entry name of its name id. For a
				// clan, the key is `clan` plus `Man.clan` of its value. A toast appears only if
				// `Help.lexicon` finds text for that key.
				Object o = v.getTag();
				String key = null;
				if (o instanceof Action)
					key = Game.resources().getResourceEntryName(
							((Action) o).name);
				else if (o instanceof Recruit.Clan)
					key = "clan" + Man.clan(((Recruit.Clan) o).clan);
				if (key != null) {
					String meaning = Help.lexicon(key);
					if (meaning != null)
						Toast.makeText(v.getContext(), meaning, Toast.LENGTH_LONG)
								.show();
				}
			} else {
				// An `Action[]` reopens the menu with the group's actions. A single `Action`
				// becomes this view's tag, so the next chosen object is passed to it.
				this.setVisibility(GONE);
				Object o = v.getTag();
				if (o instanceof Action[])
					this.set((Action[]) o);
				else if (o instanceof Action) {
					setTag(o);
					((Action) o).select(null);
				} else if (getTag() instanceof Selective)
					((Selective) getTag()).select(o);
				else if (getTag() instanceof Action) {
					((Action) getTag()).select(o);
					// Army organizing keeps the menu open after each pick and recolors the tapped
					// man to show whether he is now included.
					if (getTag() == OrganizeArmy.organizeArmy) {
						if(o instanceof Man){
						this.setVisibility(VISIBLE);
						if (options.get(options.size() - 1) instanceof Integer
								) {
							if (OrganizeArmy.organizeArmy.contains((Man) o))
								((Button) v).setTextColor(Color.WHITE);
							else
								((Button) v).setTextColor(Color.GRAY);
						}}
					}
				} else
					System.out
							.println("Cannot resolve onClick;" + o + ","
									+ getTag());
			}
		}
		// Returning false lets the button handle the event normally.
		return false;
	}

	public final static class TutorialOptionsView extends OptionsView {

		public TutorialOptionsView(Game game) {
			super(game);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			v = super.getView(position, v, parent);
			boolean isTodo = false;
			if (v.getTag() instanceof Action)
				isTodo = Tutorial.todo.contains(((Action) v.getTag()).name);
			if (v.getTag() instanceof Actor)
				isTodo = Tutorial.todo.contains(((Actor) v.getTag()).id);
			if (v.getTag() instanceof Legislate.Law)
				isTodo = Tutorial.todo.contains(((Legislate.Law) v.getTag()).id);
			if (v.getTag() instanceof Action[]) {
				for (Action a : ((Action[]) v.getTag()))
					if (Tutorial.todo.contains(a.name)) {
						isTodo = true;
						break;
					}
			}
			if (isTodo || v.getTag() instanceof Act) {
				v.setEnabled(true);
				((Button) v).setTextColor(Color.WHITE);
			} else {
				v.setEnabled(false);
				((Button) v).setTextColor(Color.DKGRAY);
			}
			return v;
		}
	}
}
