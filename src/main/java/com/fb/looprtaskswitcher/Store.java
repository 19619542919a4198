/*
 * Shows a premium upgrade screen made of preferences and a purchase button, and drives Google Play
 * in-app billing for one product. onCreate builds the screen and calls VerifyPurchase, which
 * creates the shared static helper and starts setup. When setup succeeds, the setup listener
 * queries the inventory; the inventory listener hides the button if the item is already owned and
 * labels it with the price. A button click launches the purchase flow. Its result returns through
 * onActivityResult to the helper and then to the purchase listener, which records the premium flag
 * and closes the screen. The helper is disposed and set to null whenever the screen is left, and
 * each listener treats null as a signal to ignore late callbacks.
 */
package com.fb.looprtaskswitcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fb.looprtaskswitcher.tools.ToolsManager;
import com.fb.looprtaskswitcher.util.IabHelper;
import com.fb.looprtaskswitcher.util.IabResult;
import com.fb.looprtaskswitcher.util.Inventory;
import com.fb.looprtaskswitcher.util.Purchase;
import com.fb.looprtaskswitcher.util.SkuDetails;

import java.util.Arrays;

public class Store extends SherlockPreferenceActivity {

    /**
     * Static, so it is shared by every instance of this screen. Only iapDestroy sets it back to
     * null, and the setup and inventory listeners stop early when it is null.
     */
    public static IabHelper mHelper;
    public static final String SKU_PREMIUM = "loopr_premium";

    /**
     * Request code passed to launchPurchaseFlow; onActivityResult forwards only results carrying
     * this code to the helper.
     */
    public static final int RC_REQUEST = 10001;
    static final int RC_TUTO = 2;

    public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private Context mContext;
    private ToolsManager tm;
    /**
     * Set only after a successful premium purchase, and handed back to the caller under the
     * "updateui" extra by finishForResult.
     */
    private boolean updateUi;

    private Button butPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        addPreferencesFromResource(R.xml.premium_preferences);
        getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
        getSherlock().getActionBar().setTitle(getString(R.string.action_shop));
        getSherlock().getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_nobg));

        // Used for the network check, toasts and ToolsManager; dialogs are built on the activity
        // itself in alert.
        mContext = getBaseContext();
        tm = new ToolsManager(mContext);

        // Must be assigned before VerifyPurchase runs, because both branches of that method, and
        // the later inventory listener, touch butPurchase.
        butPurchase = (Button) findViewById(R.id.butPurchase);
        butPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase();
            }
        });
        VerifyPurchase();

        Preference demoLivePreview = (Preference) findPreference(getString(R.string.key_demo_livepreview));
        demoLivePreview
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/watch?v=8eGOIe7pGx8")));
                        // Returning false leaves the click unconsumed, so the preference's default
                        // click handling still runs after the ACTION_VIEW intent starts.
                        return false;
                    }
                });

        Preference demoIconPack = (Preference) findPreference(getString(R.string.key_demo_iconpack));
        demoIconPack
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/watch?v=p4QIWoByhJ0")));
                        return false;
                    }
                });

        Preference demoOpenEffect = (Preference) findPreference(getString(R.string.key_demo_openeffect));
        demoOpenEffect
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        return false;
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up leaves through finishForResult rather than plain navigation, so the caller
            // receives the updateui flag.
            finishForResult();
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
            break;
        }

        return retValue;
    }

    private void finishForResult() {
        // The helper is disposed before finishing; the later onDestroy calls iapDestroy again,
        // which then finds mHelper null and does nothing.
        iapDestroy();
        Bundle conData = new Bundle();
        conData.putBoolean("updateui", updateUi);
        Intent intent = new Intent();
        intent.putExtras(conData);

        // When this activity is hosted inside a parent activity, the result is set on the parent
        // so that it reaches the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving by Back or by system destruction, paths that never run finishForResult.
        iapDestroy();
    }

    // Set up finished listener
    IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper != null) {

                // On failure no inventory query is made, so the button keeps the text from its
                // layout.
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                } else {
                    // Query Inventory.
                    String[] moreSkus = { SKU_PREMIUM };
                    // The true argument asks the helper to fetch SKU details along with purchases,
                    // which is where the price shown below comes from.
                    mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus),
                            mGotInventoryListener);
                }
            }

        }
    };

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper != null) {

                if (result.isFailure()) {
                    complain("Failed to query inventory: " + result);
                } else {
                    // Do we have the premium upgrade?
                    Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
                    // A null purchase means the item is not owned. Purchase state 0 is Google
                    // Play's purchased state, so only an owned and completed purchase hides the
                    // button.
                    if (premiumPurchase != null &&
                            premiumPurchase.getPurchaseState() == 0) {
                        butPurchase.setVisibility(View.GONE);
                    }
                    // If no details came back for the product, the generic buy label is used
                    // instead of a price.
                    if (inventory.hasDetails(SKU_PREMIUM)) {
                        SkuDetails sd = inventory.getSkuDetails(SKU_PREMIUM);
                        butPurchase.setText(sd.getPrice());
                    } else {
                        butPurchase.setText(getString(R.string.buy));
                    }
                }
            }
        }
    };

    public void VerifyPurchase() {
        // Without a network no helper is created here, and the button is disabled so that
        // launchPurchase cannot be reached.
        if (!ToolsManager.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_LONG)
                    .show();
            butPurchase.setEnabled(false);
        } else {
            try {
                // A NullPointerException while creating or starting the helper is taken to mean
                // billing is unavailable on this device; the button is disabled with a notice.
                mHelper = new IabHelper(this, base64EncodedPublicKey);
                mHelper.enableDebugLogging(false);
                mHelper.startSetup(setupFinishedListener);
            } catch (NullPointerException e) {
                Toast.makeText(mContext, getString(R.string.iab_not_supported),
                        Toast.LENGTH_LONG).show();
                butPurchase.setEnabled(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == RC_REQUEST) {
            // handleActivityResult returns false when the helper does not consume the result, and
            // the default activity handling then runs instead.
            if (!mHelper.handleActivityResult(requestCode, resultCode,
                    data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("preferences.inApp", "onActivityResult handled by IABUtil.");
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // It's important to dispose of the helper when leaving
    private void iapDestroy() {
        // Exceptions thrown by dispose are ignored, so leaving the screen never fails at this
        // point.
        try {
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        } catch (Exception e) {
            // Nothing to do here
        }
    }

    // Called when purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                Purchase purchase) {

            // Only responses above 1 produce an error dialog; a response of 1 or lower ends the
            // flow silently.
            if (result.isFailure()) {
                /*
                 * Error code 1 means user canceled it, so it is not reported
                 */
                if (result.getResponse() > 1) {
                    complain("Error purchasing: " + result);
                }

            } else if (purchase.getSku().equals(SKU_PREMIUM)) {
                // give user access to premium content and update the UI
                tm.setBool(getString(R.string.key_iabversion), true);
                // Must be set before finishForResult, which copies updateUi into the result
                // intent.
                updateUi = true;
                butPurchase.setVisibility(View.GONE);
                finishForResult();
            }
        }
    };

    void complain(String message) {
        // Prefixes "Error: " and delegates to alert, which shows a modal dialog on this activity.
        alert("Error: " + message);
    }

    void alert(String message) {
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    private void launchPurchase() {
        // If launchPurchaseFlow throws, the exception is ignored and the tap has no visible
        // effect.
        try {
            mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
                    mPurchaseFinishedListener);
        } catch (Exception e) {
            // nothing to do here
        }
    }

}
