/*
 * Shows a list of playable lords for starting a new game and launches the game once a lord is
 * confirmed. The constructor starts a background thread and reads lord descriptions from an HTML
 * asset into `data`. While the dialog is hidden, that thread rebuilds `playableLords` once a
 * second from two fixed ids plus purchased in-app SKUs. `show()` binds that list to the
 * `ListView`. A row tap looks up the matching description, asks for confirmation, and starts
 * `Game` with the chosen id and start time.
 */
package cyberix.product.amegashitashiru.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.Home;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Security;

public final class NewGameDialog extends AlertDialog implements
		Runnable, AdapterView.OnItemClickListener {
	// <dt> line of playable_lords_*.html -> text of the following line
	final HashMap<String, String> data = new HashMap<String, String>();
	final ArrayList<String> playableLords = new ArrayList<String>();
	final Thread thread;
	final Home home;
	final ListView listView;

	@SuppressWarnings("deprecation")
	public NewGameDialog(final Home home) {
		super(home);
		this.home = home;
		// The thread starts before the asset is read and fills `playableLords`, which `show()` and
		// the adapter read later.
		thread = new Thread(this);
		thread.start();
		this.setTitle(R.string.homeNewGameDialogTitle);
		listView = new ListView(home);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		this.setView(listView);
		// A null listener on a dialog button still dismisses the dialog when pressed.
		this.setButton(AlertDialog.BUTTON_NEUTRAL, this.home
				.getText(R.string.homeNewGameDialogNegative), (OnClickListener) null);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					home.getAssets().open(
							"playable_lords_"
									+ this.getContext().getString(
											R.string.lang) + ".html")));
			String line;
			while ((line = reader.readLine()) != null) {
				// The regex `<[^<]*>` strips every tag run from the following line, leaving only
				// its trimmed text as the description.
				if (line.contains("<dt"))
					this.data.put(line, reader.readLine().replaceAll("<[^<]*>", "")
							.trim());
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		// A new adapter is made on each show, so the list reflects the latest poll; resource id 0
		// is passed because `getView` inflates `item_pc` itself.
		listView.setAdapter(new ArrayAdapter<String>(home, 0,
				this.playableLords) {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null)
					v = LayoutInflater.from(NewGameDialog.this.getContext()).inflate(
							R.layout.item_pc, null);
				String id = NewGameDialog.this.playableLords
						.get(position);
				// The id stored as the tag is what `onItemClick` reads back to find the lord.
				v.setTag(id);
				String name = id;
				// The last key containing the id wins; with no match the raw id is shown. The name
				// is the text between the first `>` and the last `<`, so `<dt x>Name</dt>` yields
				// `Name`.
				for (String dt : NewGameDialog.this.data.keySet()) {
					if (dt.contains(id))
						name = dt.substring(dt.indexOf('>') + 1, dt
								.lastIndexOf('<'));
				}
				((TextView) v.findViewById(R.id.itemPCName))
						.setText(name);
				return v;
			}

		});
		super.show();
	}

	@Override
	public void run() {
		while (true) {
			// The list is rebuilt only while the dialog is hidden, so rows on screen are not
			// changed under the adapter.
			if (this.home != null && !this.isShowing()) {
                try {
                    this.playableLords.clear();
                    this.playableLords.add("ODA_NOBUNAGA");
                    this.playableLords.add("AKECHI_MITSUHIDE");
                    ArrayList<String> purchasedSkuList = new ArrayList<String>();
                    if (this.home.getService() != null) {
                        try {
                            // Uses billing API version 3, item type `inapp` and no continuation
                            // token; a `RESPONSE_CODE` of 0 means success, and only then are owned
                            // SKUs appended after the two fixed ids.
                            Bundle ownedItems = this.home.getService().getPurchases(3,
                                    this.home.getPackageName(), "inapp", null);
                            if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                                purchasedSkuList.addAll(ownedItems
                                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                                int l = purchasedSkuList.size();
                                for (int i = 0; i < l; i++) {
                                    this.playableLords.add(purchasedSkuList.get(i));
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    Security.setPlayableLords(this.playableLords,
                            purchasedSkuList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			try {
				// Polls once a second; an interruption is logged and the loop carries on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long rowId) {
		final String id = view.getTag().toString();
		String dt = null;
		String dd = null;
		for (String s : this.data.keySet()) {
			if (s.contains(id)) {
				dt = s;
				dd = this.data.get(s);
			}
		}
		// Adding 7 to `indexOf("start")` skips the seven characters `start="`, so the value runs
		// up to the next double quote.
		String start = dt.substring(dt.indexOf("start") + 7, dt.indexOf('"',
				dt.indexOf("start") + 7));
		final int startTime = Game.parseTime(start);
		new AlertDialog.Builder(this.home).setTitle(
				dt.substring(dt.indexOf('>') + 1, dt.lastIndexOf('<')))
				.setMessage(dd).setPositiveButton(
						R.string.homeNewGameDialogPositive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
											int which) {
								// Both dialogs close first, then the game starts with extras `pc`
								// and `start` while Home shows a loading title and spinner before
								// finishing.
								dialog.dismiss();
								NewGameDialog.this.dismiss();
								Intent intent = new Intent(
										NewGameDialog.this.home,
										Game.class);
								intent.putExtra("pc", id);
								intent.putExtra("start", startTime);
								NewGameDialog.this.home
										.setTitle(R.string.homeNowLoading);
								NewGameDialog.this.home
										.setProgressBarIndeterminateVisibility(true);
								NewGameDialog.this.home
										.startActivity(intent);
								NewGameDialog.this.home
										.finish();
							}

						}).setNegativeButton(
						R.string.homeNewGameDialogNegative, null)
				.show();
	}

}
