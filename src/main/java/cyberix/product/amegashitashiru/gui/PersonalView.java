/*
 * Shows an information panel for one person, with a portrait, figures, traits and governorships,
 * plus lists of the person's relatives and demesnes spread over ViewFlipper pages that horizontal
 * flings switch between. show fills every field from the given Man, refills the static lists the
 * two adapters read, re-sets each adapter so its ListView rebuilds, then makes the panel visible
 * on top. One GestureDetector serves both the panel and the list rows, which find it through the
 * tag each ListView carries. The static adapters reach the shown person only through the static
 * toShow field.
 */
package cyberix.product.amegashitashiru.gui;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;

@SuppressLint("ViewConstructor")
public final class PersonalView extends RelativeLayout
{
	/**
	 * Inflates the layout and keeps the panel hidden until show is called. It wires the detector,
	 * the four half-second slide animations and both adapters. The touch listener reads detector,
	 * which is assigned only afterwards; no touch can arrive before the constructor returns.
	 */
	public PersonalView(final Game game)
	{
		super(game);

		LayoutInflater.from(game).inflate(R.layout.view_information_personal, this, true);
		setVisibility(View.GONE);
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(final View v, final MotionEvent event)
			{
				return detector.onTouchEvent(event);
			}
		});

		flipper = (ViewFlipper)findViewById(R.id.informationFlipper); 
		detector = new GestureDetector(game, new GestureDetector.OnGestureListener()
		{
			@Override
			public boolean onDown(final MotionEvent arg0)
			{
				// Claiming the down event makes the touch listener return true for it, so the view
				// keeps receiving the rest of the gesture and a fling can be recognised at all.
				return true;
			}

			@Override
			public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY)
			{
				boolean handled;

				// A fling only counts when its horizontal speed beats its vertical one; otherwise
				// it returns false and nothing flips.
				if (Math.abs(velocityX) > Math.abs(velocityY))
				{
					// Rightward flings above 100 pixels per second go back a page, and every other
					// horizontal fling goes forward, even a slow rightward one. For example,
					// velocityX 80 with velocityY 20 passes the test above but not this one, so
					// showNext runs.
					if (velocityX > 100)
					{
						flipper.setInAnimation(animationInFromLeft);
						flipper.setOutAnimation(animationOutToRight);
						flipper.showPrevious();
					}
					else
					{
						flipper.setInAnimation(animationInFromRight);
						flipper.setOutAnimation(animationOutToLeft);
						flipper.showNext();
					}

					handled = true;
				}
				else
					handled = false;

				return handled;
			}

			@Override
			public void onLongPress(final MotionEvent e)
			{
			}

			@Override
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
			{
				return false;
			}

			@Override
			public void onShowPress(final MotionEvent e)
			{
			}

			@Override
			public boolean onSingleTapUp(final MotionEvent e)
			{
				return false;
			}
		});

		animationInFromLeft.setDuration(500);
		animationInFromRight.setDuration(500);
		animationOutToLeft.setDuration(500);
		animationOutToRight.setDuration(500);
		final AccelerateInterpolator interpolator = new AccelerateInterpolator();

		animationInFromLeft.setInterpolator(interpolator);
		animationInFromRight.setInterpolator(interpolator);
		animationOutToLeft.setInterpolator(interpolator);
		animationOutToRight.setInterpolator(interpolator);

		relations = (ListView)findViewById(R.id.informationRelations);
		relations.setAdapter(new RelationalAdapter());
		// The detector rides on each list's tag so that a row's touch listener, which sees only
		// the row, can reach it through the row's parent and still flip pages.
		relations.setTag(detector);
		relations.setCacheColorHint(Color.TRANSPARENT);
		demesnes = (ListView)findViewById(R.id.informationDemesnes);
		demesnes.setAdapter(new ProvincialAdapter());
		demesnes.setTag(detector);
		demesnes.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Production and strength show the total, with the person's own share in brackets only when it
	 * differs. Prestige becomes whole stars by adding 50 and dividing by 100, so 149 gives one
	 * star and 150 gives two. toShow is set before the lists are rebuilt because relatives rows
	 * are labelled and coloured against it.
	 */
	public void show(final Man m)
	{
		Text.map("PERSON", m);
		toShow = m;

		final ImageView iv = (ImageView)findViewById(R.id.informationImage);
		// The previous portrait's bitmap is recycled to release its pixel memory before the new
		// one is set; a missing drawable or bitmap is skipped.
		final BitmapDrawable bd = (BitmapDrawable)iv.getDrawable();

		if (bd != null && bd.getBitmap() != null)
			bd.getBitmap().recycle();

		iv.setImageBitmap(m.getImage());
		((TextView)findViewById(R.id.informationName)).setText(m.toString());

		StringBuilder s = new StringBuilder();
		final int pTotal = m.getTotalProduction(), pDirect = m.getProduction();

		// A zero total shows as "---". Otherwise "(---)" follows when the direct share is zero,
		// and the direct figure follows in brackets when it differs, so a total of 300 with 100
		// direct gives the formatted 300 then the formatted 100 in brackets.
		if (pTotal == 0)
			s.append("---");
		else
		{
			s.append(Text.production(pTotal));
			if (pDirect == 0)
				s.append("(---)");
			else if (pDirect != pTotal)
				s.append('(').append(Text.production(pDirect)).append(')');
		}

		((TextView)findViewById(R.id.informationProduction)).setText(s);
		((RatingBar)findViewById(R.id.informationPrestige)).setRating((int)((m.getPrestige() + 50) / 100f));
		((TextView)findViewById(R.id.informationAge)).setText(Text.age(m.age()));
		((TextView)findViewById(R.id.informationResource)).setText(Text.quantity(m.getResource()));

		final StringBuilder strength = new StringBuilder();
		final int sTotal = m.getTotalStrength(), sDirect = m.getStrength();

		// Unlike production, a zero strength is still printed as a number.
		strength.append(Text.quantity(sTotal));
		if (sTotal != sDirect)
			strength.append('(').append(Text.quantity(sDirect)).append(')');
		((TextView)findViewById(R.id.informationStrength)).setText(strength);

		((TextView)findViewById(R.id.informationMorale)).setText(Text.word(R.array.informationMorale, m.getMorale()));
		((TextView)findViewById(R.id.informationHorses)).setText(Text.quantity(m.getHorses()));
		((TextView)findViewById(R.id.informationGuns)).setText(Text.quantity(m.getGuns()));

		s = new StringBuilder();

		// Traits follow the order of Trait.toShowPersonal, and one whose text is empty is left
		// out.
		for (final int id : Trait.toShowPersonal)
			if (m.hasTrait(id))
			{
				final String traitName = Text.get(id);

				if (traitName.length() > 0)
					s.append(traitName).append(' ');
			}

		int i;
		// The count of province names sets how many province indices are checked. All imperial
		// governorships held by m are listed before any shogunate ones, because the second pass
		// starts only after the first ends.
		final String[] provinceNames = Game.resources().getStringArray(R.array.provinceNames);

		for (i = 0; i < provinceNames.length; i++)
		{
			if (Province.getKokushi(i) == m)
				s.append(Text.imperialGovernor(i)).append(' ');
		}

		for (i = 0; i < provinceNames.length; i++)
		{
			if (Province.getShugo(i) == m)
				s.append(Text.shogunateGovernor(i)).append(' ');
		}

		((TextView)findViewById(R.id.informationPersonalTraits)).setText(s);
		// The adapters keep no observers, so re-setting the adapter once its list is filled is what
		// makes each list rebuild its rows.
		m.getRelatives(RelationalAdapter.relations);
		relations.setAdapter(relations.getAdapter());
		m.getDemesnes(ProvincialAdapter.demesnes);
		demesnes.setAdapter(demesnes.getAdapter());
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	final GestureDetector detector;
	final ViewFlipper flipper;
	final Animation animationInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
	final Animation animationOutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
	final Animation animationInFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
	final Animation animationOutToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
	final ListView relations, demesnes;

	static final class RelationalAdapter implements ListAdapter, OnTouchListener
	{
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public int getCount()
		{
			return relations.size();
		}

		@Override
		public Object getItem(final int location)
		{
			return relations.get(location);
		}

		@Override
		public long getItemId(final int location)
		{
			return 0;
		}

		@Override
		public int getItemViewType(final int location)
		{
			return 0;
		}

		@Override
		public View getView(final int location, View convertView, final ViewGroup parent)
		{
			// Rows get this adapter as touch listener only when first inflated; recycled rows
			// already carry it.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_personal, null);
				convertView.setOnTouchListener(this);
			}

			final Man m = relations.get(location);

			// The tag is what onTouch reads to open this row's person.
			convertView.setTag(m);

			final TextView note = (TextView)convertView.findViewById(R.id.itemNote);
			final TextView name = (TextView)convertView.findViewById(R.id.itemName);
			final TextView prod = (TextView)convertView.findViewById(R.id.itemProduction);

			note.setText(Text.relation(m, toShow));
			name.setText(m.toString());

			final int p = m.getTotalProduction();

			prod.setText(p == 0 ? "---" : Text.production(p));

			// War with the shown person takes precedence: a dead enemy is still red, a living
			// non-enemy is white, and a dead non-enemy is gray.
			if (m.isAtWarWith(toShow))
			{
				note.setTextColor(Color.RED);
				name.setTextColor(Color.RED);
				prod.setTextColor(Color.RED);
			}
			else if (m.isAlive())
			{
				note.setTextColor(Color.WHITE);
				name.setTextColor(Color.WHITE);
				prod.setTextColor(Color.WHITE);
			}
			else
			{
				note.setTextColor(Color.GRAY);
				name.setTextColor(Color.GRAY);
				prod.setTextColor(Color.GRAY);
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isEmpty()
		{
			return relations.isEmpty();
		}

		@Override
		public boolean isEnabled(final int location)
		{
			return true;
		}

		@Override
		public void registerDataSetObserver(final DataSetObserver observer)
		{
		}

		@Override
		public void unregisterDataSetObserver(final DataSetObserver observer)
		{
		}

		/**
		 * An ACTION_UP within 250 ms of its down counts as a tap and opens the row's person. A
		 * press released later goes to the gesture detector instead.
		 */
		@Override
		public boolean onTouch(final View v, final MotionEvent event)
		{
			// A row's parent is the ListView, whose tag holds the panel's detector, so slow
			// presses and moves still feed fling detection.
			boolean handled;

			if (event.getAction() == MotionEvent.ACTION_UP && (event.getEventTime() - event.getDownTime()) < 250)
			{
				Game.showInformation((Man)v.getTag());
				handled = true;
			}
			else
				handled = ((GestureDetector)((View)v.getParent()).getTag()).onTouchEvent(event);

			return handled;
		}

		/**
		 * Filled by getRelatives in show; getCount, getItem and getView all read it directly.
		 */
		final static ArrayList<Man> relations = new ArrayList<Man>();
	}

	static final class ProvincialAdapter implements ListAdapter, OnTouchListener
	{
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		// two demesnes per row
		@Override
		public int getCount()
		{
			// Rounds up, so 5 demesnes give 3 rows and none give 0.
			return (demesnes.size() + 1) / 2;
		}

		@Override
		public Object getItem(final int location)
		{
			return null;
		}

		@Override
		public long getItemId(final int location)
		{
			return 0;
		}

		@Override
		public int getItemViewType(final int location)
		{
			return 0;
		}

		@Override
		public View getView(final int location, View convertView, final ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_demesne, null);

				// Each of the row layout's first six children gets this listener, so each text
				// cell, not the whole row, takes taps for its own province.
				for (int i = 0; i < 6; i++)
					((LinearLayout)convertView).getChildAt(i).setOnTouchListener(this);
			}

			// Row n shows demesnes 2n and 2n+1; the left one exists for every row because getCount
			// rounds up.
			final Province left = demesnes.get(location * 2);

			TextView tv = (TextView)convertView.findViewById(R.id.itemCastleNameLeft);
			tv.setText(left.getCastleName());
			tv.setTag(left);
			tv = (TextView)convertView.findViewById(R.id.itemProvinceNameLeft);
			tv.setText(left.getProvinceName());
			tv.setTag(left);
			tv = (TextView)convertView.findViewById(R.id.itemProductionLeft);
			tv.setText(Text.production(left.production()));
			tv.setTag(left);

			// With an odd count the last row has no right demesne, so its cells turn INVISIBLE,
			// which keeps their space in the row. A reused row shows them again through the
			// VISIBLE calls here.
			if (location * 2 + 1 < demesnes.size())
			{
				final Province right = demesnes.get(location * 2 + 1);

				tv = (TextView)convertView.findViewById(R.id.itemCastleNameRight);
				tv.setText(right.getCastleName());
				tv.setVisibility(View.VISIBLE);
				tv.setTag(right);
				tv = (TextView)convertView.findViewById(R.id.itemProvinceNameRight);
				tv.setText(right.getProvinceName());
				tv.setVisibility(View.VISIBLE);
				tv.setTag(right);
				tv = (TextView)convertView.findViewById(R.id.itemProductionRight);
				tv.setText(Text.production(right.production()));
				tv.setVisibility(View.VISIBLE);
				tv.setTag(right);
			}
			else
			{
				convertView.findViewById(R.id.itemCastleNameRight).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.itemProvinceNameRight).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.itemProductionRight).setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isEmpty()
		{
			return demesnes.isEmpty();
		}

		@Override
		public boolean isEnabled(final int location)
		{
			return true;
		}

		@Override
		public void registerDataSetObserver(final DataSetObserver observer)
		{
		}

		@Override
		public void unregisterDataSetObserver(final DataSetObserver observer)
		{
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event)
		{
			// A cell's parent is the row layout, whose parent is the ListView, so the detector
			// sits two levels up, one more than for relatives rows.
			boolean handled;

			if (event.getAction() == MotionEvent.ACTION_UP && (event.getEventTime() - event.getDownTime()) < 250)
			{
				Game.showInformation((Province)v.getTag());
				handled = true;
			}
			else
				handled = ((GestureDetector)((View)v.getParent().getParent()).getTag()).onTouchEvent(event);

			return handled;
		}

		static final ArrayList<Province> demesnes = new ArrayList<Province>();
	}


	/**
	 * Holds the last person passed to show; the static relatives adapter reads it for labels and
	 * war colouring.
	 */
	static Man toShow;
}
