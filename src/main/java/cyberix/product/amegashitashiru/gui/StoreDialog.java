/*
 * Lists buyable in-app items in a dialog and starts the purchase of the one chosen. A background
 * thread started in the constructor refreshes skuDetails once a second while the dialog is hidden.
 * It drops already owned items from a fixed product list and stores each remaining item's JSON
 * details. show wraps that list in an adapter that parses each entry for title and price. A click
 * opens a confirmation with the item's description, and Buy launches the purchase intent on home.
 */
package cyberix.product.amegashitashiru.gui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Home;
import cyberix.product.amegashitashiru.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreDialog extends AlertDialog implements Runnable, AdapterView.OnItemClickListener
{
	public StoreDialog(final Home home)
	{
		super(home);
		this.home = home;
		// The thread starts at once and loops forever, so the list is usually filled before the
		// first show.
		thread = new Thread(this);
		thread.start();
		setTitle(R.string.homeStore);
		listView = new ListView(home);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		setView(listView);
		setButton(BUTTON_NEUTRAL, home.getString(R.string.storeCancel), (OnClickListener)null);
	}

	@Override
	public void show()
	{
		listView.setAdapter(new ArrayAdapter<String>(home, 0, skuDetails)
		{
			@Override
			public View getView(int location, View view, ViewGroup parent)
			{
				if (view == null)
					view = LayoutInflater.from(home).inflate(R.layout.item_sku, null);

				try
				{
					final JSONObject object = new JSONObject(skuDetails.get(location));

					((TextView)view.findViewById(R.id.itemSkuName)).setText(object.getString("title"));
					((TextView)view.findViewById(R.id.itemSkuPrice)).setText(object.getString("price"));
					view.setTag(object);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				return view;
			}
		});
		super.show();
	}

	@Override
	public void run()
	{
		while (true)
		{
			// Refilling only while the dialog is hidden keeps the list from changing under a
			// visible adapter. Passes are skipped while home has no service.
			if (home != null && home.getService() != null && !isShowing())
			{
				skuDetails.clear();

				try
				{
					ArrayList<String> skuList = new ArrayList<String>();

					skuList.add("amegashitashiru_inapp_item_1530");
					skuList.add("amegashitashiru_inapp_item_1540");
					skuList.add("amegashitashiru_inapp_item_1550");
					skuList.add("amegashitashiru_inapp_item_1560");
					skuList.add("amegashitashiru_inapp_item_1570");

					// A RESPONSE_CODE of 0 is taken as success; owned product ids are removed from
					// skuList so they are never offered.
					Bundle purchases = home.getService().getPurchases(3, home.getPackageName(), "inapp", null);

					if (purchases.getInt("RESPONSE_CODE") == 0)
						for (String p : purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"))
						{
							System.out.println("You have already " + p);
							skuList.remove(p);
						}

					Bundle querySkus = new Bundle();

					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

					Bundle skuDetails = home.getService().getSkuDetails(3, home.getPackageName(), "inapp", querySkus);
					int response = skuDetails.getInt("RESPONSE_CODE");

					if (response == 0)
					{
						ArrayList<String> result = skuDetails.getStringArrayList("DETAILS_LIST");

						this.skuDetails.addAll(result);
						System.out.println("Query Successful:" + result.size() + " items contained.");
					}
					else
						System.out.println("Query Unsuccessful.");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Waits a second between passes, whether or not it queried.
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int location, final long id)
	{
		// The row tag is the JSONObject that getView parsed, so the click reuses it without
		// parsing again.
		final JSONObject object = (JSONObject)view.getTag();

		try
		{
			new AlertDialog.Builder(getContext()).setTitle(object.getString("description")).setPositiveButton(R.string.storeBuy, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dismiss();
					dialog.dismiss();

					try
					{
						PendingIntent pendingIntent = (PendingIntent)home.getService().getBuyIntent(3, getContext().getPackageName(), object.getString("productId"), "inapp", null).getParcelable("BUY_INTENT");

						// 1001 is the request code the purchase result returns to home with.
						home.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					catch (IntentSender.SendIntentException e)
					{
						e.printStackTrace();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}).setNegativeButton(R.string.storeCancel, null).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	final ArrayList<String> skuDetails = new ArrayList<String>();
	final Home home;
	final ListView listView;
	final Thread thread;
}
