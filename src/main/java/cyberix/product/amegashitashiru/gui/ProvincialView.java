/*
 * Shows an information panel for one province, with names, ruler, besieger, production, economy,
 * strength, morale, construction and traits. show records the province in toShow and fills every
 * field before bringing the hidden panel to the front. The ruler and besieger fields open that
 * person's panel when tapped.
 */
package cyberix.product.amegashitashiru.gui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;

public final class ProvincialView extends RelativeLayout
{
	public ProvincialView(final Game game)
	{
		super(game);

		LayoutInflater.from(game).inflate(R.layout.view_information_provincial, this, true);
		// Tapping ruler or besieger reads toShow at click time, so it follows whichever province
		// show set last; an empty slot does nothing.
		findViewById(R.id.informationRuler).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (toShow.getRuler() != null)
					Game.showInformation(toShow.getRuler());
			}
		});
		findViewById(R.id.informationBesieger).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (toShow.getBesieger() != null)
					Game.showInformation(toShow.getBesieger());
			}
		});
		setVisibility(View.GONE);
	}

	public void show(final Province p)
	{
		toShow = p;
		Text.map("PROVINCE", p);
		((TextView)findViewById(R.id.informationCastleName)).setText(p.getCastleName());
		((TextView)findViewById(R.id.informationProvinceName)).setText(p.getProvinceName());

		final TextView ruler = (TextView)findViewById(R.id.informationRuler);

		ruler.setText(p.getRuler() == null ? "---" : p.getRuler().toString());
		// An empty ruler shows "---" in white; only a ruler who has died is grayed.
		if (p.getRuler() == null || p.getRuler().isAlive())
			ruler.setTextColor(Color.WHITE);
		else
			ruler.setTextColor(Color.GRAY);
		((TextView)findViewById(R.id.informationBesieger)).setText(p.getBesieger() == null ? "---" : p.getBesieger().toString());
		((TextView)findViewById(R.id.informationCastleProduction)).setText(Text.production(p.production()));
		((TextView)findViewById(R.id.informationCastleEconomy)).setText(Text.word(R.array.informationEconomy, p.getEconomy()));
		((TextView)findViewById(R.id.informationCastleStrength)).setText(Text.quantity(p.getStrength()));
		((TextView)findViewById(R.id.informationCastleMorale)).setText(Text.word(R.array.informationMorale, p.getMorale()));
		((TextView)findViewById(R.id.informationConstruction)).setText(p.getConstruction() == null ? "---" : p.getConstruction().toString());

		final StringBuilder sb = new StringBuilder();

		// Unlike the personal panel, empty trait texts are not skipped, so each still adds a
		// space.
		for (final int id : Trait.toShowProvincial)
			if (p.hasTrait(id))
				sb.append(Text.get(id)).append(' ');
		((TextView)findViewById(R.id.informationProvincialTraits)).setText(sb);
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	Province toShow;
}
