/*
 * Shows whether the premium flag key_iabversion is set and offers a purchase button until it is.
 * With no network the button is disabled and billing is never set up, so mHelper stays null.
 * Otherwise setup runs asynchronously and then queries the premium SKU, whose price replaces the
 * button text. A successful premium purchase writes the flag and calls updateUi again, which hides
 * the button. onDestroy disposes the helper and nulls it, and the billing callbacks return early
 * when they see null.
 */
package com.fb.looprtaskswitcher.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.Store;
import com.fb.looprtaskswitcher.tools.ToolsManager;
import com.fb.looprtaskswitcher.util.IabHelper;
import com.fb.looprtaskswitcher.util.IabResult;
import com.fb.looprtaskswitcher.util.Inventory;
import com.fb.looprtaskswitcher.util.Purchase;

import java.util.Arrays;

/**
 * The store as a page: the premium state and the buy button, through the same billing as Store
 * and the same key_iabversion, which only a purchase sets.
 */
public class StoreFragment extends Fragment {

	/**
	 * Null until setup starts, and null again after onDestroy; the setup and inventory callbacks
	 * test it to ignore results that arrive after disposal.
	 */
	private IabHelper mHelper;
	private ToolsManager tm;
	private TextView txtPremium;
	private Button butPurchase;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store, container, false);
		tm = new ToolsManager(getActivity());
		txtPremium = (TextView) view.findViewById(R.id.txtPremium);
		butPurchase = (Button) view.findViewById(R.id.butPurchase);
		// The listener uses mHelper without a null check; this is only reached because the button
		// is disabled on the path that leaves mHelper null.
		butPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(getActivity(), Store.SKU_PREMIUM, Store.RC_REQUEST, purchaseFinishedListener);
			}
		});
		// The state is drawn from the stored flag before any billing call, so a user who already
		// bought premium sees it even offline.
		updateUi();
		if (!ToolsManager.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
			butPurchase.setEnabled(false);
		} else {
			mHelper = new IabHelper(getActivity(), Store.base64EncodedPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (mHelper == null) return;
					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);
					} else {
						// Only the premium SKU is queried, with details requested, so
						// gotInventoryListener can read its price.
						mHelper.queryInventoryAsync(true, Arrays.asList(Store.SKU_PREMIUM), gotInventoryListener);
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	private void updateUi() {
		// A missing flag reads as false, so a fresh install shows the non-premium text and a
		// visible buy button.
		boolean premium = tm.getBool(getString(R.string.key_iabversion));
		txtPremium.setText(premium ? R.string.store_premium_on : R.string.store_premium_off);
		butPurchase.setVisibility(premium ? View.GONE : View.VISIBLE);
	}

	/**
	 * This field is initialised when the fragment is constructed, before onCreateView, so it is
	 * never null when the setup callback passes it on.
	 */
	IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null) return;
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
			} else if (inventory.hasDetails(Store.SKU_PREMIUM)) {
				// The button text becomes the store's price string; without details it falls back
				// to the plain buy label.
				butPurchase.setText(inventory.getSkuDetails(Store.SKU_PREMIUM).getPrice());
			} else {
				butPurchase.setText(getString(R.string.buy));
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				// 1 means the user cancelled, which is not reported
				if (result.getResponse() > 1) complain("Error purchasing: " + result);
			} else if (purchase.getSku().equals(Store.SKU_PREMIUM)) {
				// Only this line sets the flag; updateUi then reads it back, switching the text
				// and hiding the button.
				tm.setBool(getString(R.string.key_iabversion), true);
				updateUi();
			}
		}
	};

	void complain(String message) {
		new AlertDialog.Builder(getActivity()).setMessage("Error: " + message).setNeutralButton("OK", null).show();
	}
}
