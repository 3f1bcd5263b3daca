/*
 * Billing stand-in: replaces the store's billing service, which this machine does not have. It
 * answers unpaid: the user owns nothing, each product asked for is described, and a purchase is
 * never taken: its screen (PurchaseStandIn) comes back cancelled.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {
	private final Context context;

	public BillingStandIn(Context context) {
		this.context = context;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		return result;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			String number = sku.substring(sku.lastIndexOf('_') + 1);
			try {
				details.add(new JSONObject().put("productId", sku).put("type", type)
						.put("title", "Lords of " + number).put("price", "$1.99")
						.put("description", "Unlocks the lords who start around " + number + ".").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchase = new Intent(context, PurchaseStandIn.class).putExtra("productId", sku);
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}
}
