/*
 * Shows vehicle registration details for a number passed in the launching Intent. The details are
 * fetched in the background and written into a table of text views. onCreate reads the "fieldNo"
 * and "value" extras and, when a network is present, starts the main lookup. The address and
 * hypothecation buttons start two more lookups that reuse the MPRto object the main lookup stored
 * in mpRto, so they return data only after it has run for a value starting with "mp". Each lookup
 * configures the network service and shows a spinning dialog on the UI thread, fetches a key/value
 * map off it, then shows an interstitial ad if one is ready, copies recognised keys into views and
 * dismisses the dialog; an empty or null map brings up a "No Information found" alert.
 */
package com.lansavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VehicleDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Views filled by the lookups. The financer views are looked up only when a hypothecation
	 * result arrives, not in onCreate.
	 */
	TextView ownerNameValue, registerNameValue, registerDateValue,
			chassisNoValue, engineNoValue, rtoNameValue, manufYearValue,
			issuedOnValue, colorValue, classValue, makerValue, modelValue,
			ownerNumberValue,financerNameValue,financerAddressValue,financerCityValue,financerStateValue;
	/**
	 * Replaced by setNetworkLibraryConfig at the start of every lookup and read by the MPRto calls
	 * in the background step.
	 */
	private HS_NetworkService hsNetworkService;
	/**
	 * Holds the dialog of the most recently started lookup; each onPreExecute overwrites it and
	 * each onPostExecute dismisses whatever it holds then.
	 */
	private TransparentProgressDialog pd;	
	/**
	 * Extras from the launching Intent; fieldNo must parse as a byte for the main lookup to start.
	 */
	String fieldNo;
	String value;
	private Button addressButton,hypothecatedButton,back;
	private AdView adViewHeader,adViewFotter,adViewMiddle;
	/**
	 * Rows 13 to 16 hold the address fields and rows 17 to 20 the financer fields; the matching
	 * lookups make them visible once they get a non-empty result.
	 */
	private TableRow tableRow13,tableRow14,tableRow15,tableRow16,tableRow17,tableRow18,tableRow19,tableRow20;
	/**
	 * Each of the three interstitials belongs to one lookup (main, address, hypothecation) and is
	 * shown only if it has finished loading by the time that lookup's result arrives.
	 */
	private InterstitialAd mInterstitial1;
	private InterstitialAd mInterstitial2;
	private InterstitialAd mInterstitial3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehicle_details);		
        mInterstitial1 = new InterstitialAd(this);              
        mInterstitial1.setAdUnitId(getResources().getString(R.string.ad_unit_id_big));
        mInterstitial2 = new InterstitialAd(this);              
        mInterstitial2.setAdUnitId(getResources().getString(R.string.ad_unit_id_big));
        mInterstitial3 = new InterstitialAd(this);              
        mInterstitial3.setAdUnitId(getResources().getString(R.string.ad_unit_id_big));
       
        adViewHeader=(AdView) findViewById(R.id.adViewHeader);
        adViewFotter=(AdView) findViewById(R.id.adViewFotter);
        adViewMiddle=(AdView) findViewById(R.id.adViewMiddle);
		
		ownerNameValue = (TextView) findViewById(R.id.ownerNameValue);
		registerNameValue = (TextView) findViewById(R.id.registerNameValue);
		registerDateValue = (TextView) findViewById(R.id.registerDateValue);
		chassisNoValue = (TextView) findViewById(R.id.chassisNoValue);
		engineNoValue = (TextView) findViewById(R.id.engineNoValue);
		rtoNameValue = (TextView) findViewById(R.id.rtoNameValue);
		manufYearValue = (TextView) findViewById(R.id.manufYearValue);
		issuedOnValue = (TextView) findViewById(R.id.issuedOnValue);
		colorValue = (TextView) findViewById(R.id.colorValue);
		classValue = (TextView) findViewById(R.id.classValue);
		makerValue = (TextView) findViewById(R.id.makerValue);
		modelValue = (TextView) findViewById(R.id.modelValue);
		ownerNumberValue = (TextView) findViewById(R.id.ownerNumberValue);
		
		addressButton = (Button) findViewById(R.id.addressButton);

        // The middle banner gets no listener, unlike the header and footer banners.
        adViewHeader.setAdListener(new ToastAdListener(this));
        adViewHeader.loadAd(new AdRequest.Builder().build());
        adViewFotter.setAdListener(new ToastAdListener(this));
        adViewFotter.loadAd(new AdRequest.Builder().build());
        adViewMiddle.loadAd(new AdRequest.Builder().build());
        
		addressButton.setOnClickListener(this);
		
		tableRow13=(TableRow) findViewById(R.id.tableRow13);
		tableRow14=(TableRow) findViewById(R.id.tableRow14
				);
		tableRow15=(TableRow) findViewById(R.id.tableRow15);
		tableRow16=(TableRow) findViewById(R.id.tableRow16);
		tableRow17=(TableRow) findViewById(R.id.tableRow17);
		tableRow18=(TableRow) findViewById(R.id.tableRow18);
		tableRow19=(TableRow) findViewById(R.id.tableRow19);
		tableRow20=(TableRow) findViewById(R.id.tableRow20);
		
		hypothecatedButton = (Button) findViewById(R.id.hypothecatedButton);
		hypothecatedButton.setOnClickListener(this);
		
		back = (Button) findViewById(R.id.cancelconvbtn);
		back.setOnClickListener(this);
		
		Intent intent = getIntent();
		fieldNo = intent.getStringExtra("fieldNo");
		value = intent.getStringExtra("value");	
		
		// The first interstitial is loaded here, before the main lookup starts, so it has the
		// whole request time to load.
		if(isNetworkAvailable()) {
			mInterstitial1.loadAd(new AdRequest.Builder().build());			
			// Byte.valueOf parses the extra, for example "1" becomes 1; the result selects which
			// form tag the value is sent under in getRTO.
			webServiceCall(Byte.valueOf(fieldNo), value);
		} else {
			showMsg(this, "Please check your internet connection.");
		}
		
	}
	
    /**
     * Builds request header settings that imitate a desktop browser posting form data, then
     * fetches the service instance with them.
     */
    public void setNetworkLibraryConfig() {
        HS_Config hsConfig = new HS_Config(null);
        hsConfig.setUserAgent("Mozilla/5.0");
        hsConfig.setAccept("text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        hsConfig.setAcceptLanguage("en-US,en;q=0.5");
        hsConfig.setConnection("keep-alive");
        hsConfig.setContentType("application/x-www-form-urlencoded");
        hsNetworkService = HS_NetworkService.getInstance(getApplicationContext(), hsConfig);
    }

	/**
	 * Runs the main lookup. onPreExecute runs on the UI thread before doInBackground, so
	 * hsNetworkService is set before getRTO uses it.
	 */
	public void webServiceCall(final byte fieldNo, final String value) {
		new AsyncTask<Void, Void, HashMap<String, String>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setNetworkLibraryConfig();
				pd = new TransparentProgressDialog(VehicleDetailActivity.this, R.drawable.spinner);
				pd.show();
			}

			@Override
			protected HashMap<String, String> doInBackground(Void... params) {
				return getRTO(fieldNo, value);
			}

			@Override
			protected void onPostExecute(HashMap<String, String> result) {
				super.onPostExecute(result);
				try {
	                 if (mInterstitial1.isLoaded()) {
                     mInterstitial1.show();
	                 }
					// A null map (value not starting with "mp") and an empty map both lead to the
					// alert.
					if (result != null && result.size() > 0) {
						Iterator<Map.Entry<String, String>> iter = result.entrySet()
								.iterator();
						while (iter.hasNext()) {
							Map.Entry mEntry = (Map.Entry) iter.next();
							String value = mEntry.getValue().toString();
							String key = mEntry.getKey().toString();
							// Entries with an empty key or value are skipped, so a view keeps its
							// layout text for them; keys not listed below are ignored.
							if (key != null && !key.equals("") && value != null && !value.equals("")) {
								if (key.equals("Owner Name")) {
									ownerNameValue.setText(value);
								} else if (key.equals("Registration No.")) {
									registerNameValue.setText(value);
								} else if (key.equals("Chassis No")) {
									chassisNoValue.setText(value);
								} else if (key.equals("Engine No")) {
									engineNoValue.setText(value);
								} else if (key.equals("RTO Name")) {
									rtoNameValue.setText(value);
								} else if (key.equals("Manuf. Year")) {
									manufYearValue.setText(value);
								} else if (key.equals("Regis Date")) {
									registerDateValue.setText(value);
								} else if (key.equals("Owner No")) {
									ownerNumberValue.setText(value);
								} else if (key.equals("Issued On")) {
									issuedOnValue.setText(value);
								} else if (key.equals("Colour")) {
									colorValue.setText(value);
								} else if (key.equals("Class")) {
									classValue.setText(value);
								} else if (key.equals("Maker")) {
									makerValue.setText(value);
								} else if (key.equals("Model")) {
									modelValue.setText(value);
								}
							}
						}
					} else {
						noInfoAvaliable();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after success, after an exception and after the alert, so the spinner
					// never stays up once a result is handled.
					if(pd.isShowing()) {
						pd.dismiss();
					}
				}
			}

		}.execute(null, null);
	}	
	
	/**
	 * Depends on mpRto from getRTO; returns null when the main lookup never created it, which
	 * leads to the alert.
	 */
	private HashMap<String, String> getMPRTOHypothecated() {		
		if (mpRto == null) {
			return null;
		}
		return mpRto.getVehicleDetialsWithHypothecated(hsNetworkService);
	}
	
	/**
	 * Fetches financer details with the same pattern as the main lookup, loading its interstitial
	 * at the same moment the request starts.
	 */
	public void webServiceCallForHypothecated() {
		new AsyncTask<Void, Void, HashMap<String, String>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setNetworkLibraryConfig();
				
				mInterstitial3.loadAd(new AdRequest.Builder().build());
				
				pd = new TransparentProgressDialog(VehicleDetailActivity.this, R.drawable.spinner);
				pd.show();
			}

			@Override
			protected HashMap<String, String> doInBackground(Void... params) {
				return getMPRTOHypothecated();
			}

			@Override
			protected void onPostExecute(HashMap<String, String> result) {
				super.onPostExecute(result);
				try {
	                 if (mInterstitial3.isLoaded()) {
                     mInterstitial3.show();
	                 }
					if (result != null && result.size() > 0) {
						// The financer rows are revealed before the entries are copied, so a row
						// with no matching key stays visible with its layout text.
						tableRow17.setVisibility(View.VISIBLE);
						tableRow18.setVisibility(View.VISIBLE);
						tableRow19.setVisibility(View.VISIBLE);
						tableRow20.setVisibility(View.VISIBLE);
						
						Iterator<Map.Entry<String, String>> iter = result.entrySet()
								.iterator();
						while (iter.hasNext()) {
							Map.Entry mEntry = (Map.Entry) iter.next();
							String value = mEntry.getValue().toString();
							String key = mEntry.getKey().toString();
							if (key != null && !key.equals("") && value != null && !value.equals("")) {
								if (key.equals("Financer's Name")) {
									// Each financer view is looked up on first use and kept in its
									// field.
									financerNameValue=(TextView) findViewById(R.id.financerNameValue);
									financerNameValue.setText(value);
								} else if (key.equals("Financer's Address")) {
									financerAddressValue=(TextView) findViewById(R.id.financerAddressValue);
									financerAddressValue.setText(value);
								} else if (key.equals("Place/City")) {
									financerCityValue=(TextView) findViewById(R.id.financerCityValue);
									financerCityValue.setText(value);
								} else if (key.equals("State")) {
									financerStateValue=(TextView) findViewById(R.id.financerStateValue);
									financerStateValue.setText(value);
								}
							}
						}
					} else {
						noInfoAvaliable();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(pd.isShowing()) {
						pd.dismiss();
					}
				}
			}

		}.execute(null, null);
	}
	
	/**
	 * Fetches the owner's address details with the same pattern; its rows are 13 to 16.
	 */
	public void webServiceCallForAddress() {
		new AsyncTask<Void, Void, HashMap<String, String>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mInterstitial2.loadAd(new AdRequest.Builder().build());
				setNetworkLibraryConfig();
				pd = new TransparentProgressDialog(VehicleDetailActivity.this, R.drawable.spinner);
				pd.show();
			}

			@Override
			protected HashMap<String, String> doInBackground(Void... params) {
				return getMPRTOAddress();
			}

			@Override
			protected void onPostExecute(HashMap<String, String> result) {
				super.onPostExecute(result);
				try {
	                 if (mInterstitial2.isLoaded()) {
                     mInterstitial2.show();
	                 }
					if (result != null && result.size() > 0) {
						tableRow13.setVisibility(View.VISIBLE);
						tableRow14.setVisibility(View.VISIBLE);
						tableRow15.setVisibility(View.VISIBLE);
						tableRow16.setVisibility(View.VISIBLE);
						
						Iterator<Map.Entry<String, String>> iter = result.entrySet()
								.iterator();
						while (iter.hasNext()) {
							Map.Entry mEntry = (Map.Entry) iter.next();
							String value = mEntry.getValue().toString();
							String key = mEntry.getKey().toString();
							if (key != null && !key.equals("") && value != null && !value.equals("")) {
								if (key.equals("Father's/Husband's Name")) {
									// These views are looked up locally every time and not kept in
									// fields.
									TextView spaousValue=(TextView) findViewById(R.id.spaousValue);
									spaousValue.setText(value);
								} else if (key.equals("Address")) {
									TextView addressValue=(TextView) findViewById(R.id.addressValue);
									addressValue.setText(value);
								} else if (key.equals("City")) {
									TextView cityValue=(TextView) findViewById(R.id.cityValue);
									cityValue.setText(value);
								} else if (key.equals("Registration Type")) {
									TextView regisTypeValue=(TextView) findViewById(R.id.regisTypeValue);
									regisTypeValue.setText(value);
								}
							}
						}
					} else {
						noInfoAvaliable();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(pd.isShowing()) {
						pd.dismiss();
					}
				}
			}

		}.execute(null, null);
	}	
	
	/**
	 * Returns a builder rather than a dialog so callers can add a body view before showing it; the
	 * Ok button only cancels the dialog.
	 */
	private AlertDialog.Builder getAlertBox(String title) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				this)
				.setTitle(title)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		return alertDialog;
	}
	
	/**
	 * A dialog with no title, made of a single image that spins while it is shown. It cannot be
	 * cancelled by back or outside taps, so only a lookup's finally block closes it.
	 */
	private class TransparentProgressDialog extends Dialog {

		private ImageView iv;

		public TransparentProgressDialog(Context context, int resourceIdOfImage) {
			super(context, R.style.TransparentProgressDialog);
			// Centres the window horizontally; vertical placement is left to the dialog style.
			WindowManager.LayoutParams wlmp = getWindow().getAttributes();
			wlmp.gravity = Gravity.CENTER_HORIZONTAL;
			getWindow().setAttributes(wlmp);
			setTitle(null);
			setCancelable(false);
			setOnCancelListener(null);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iv = new ImageView(context);
			iv.setImageResource(resourceIdOfImage);
			layout.addView(iv, params);
			addContentView(layout, params);
		}

		@Override
		public void show() {
			super.show();
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
					.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(3000);
			iv.setAnimation(anim);
			iv.startAnimation(anim);
		}
	}
	
	/**
	 * Counts a network that is still connecting as available; no active network gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Throws if the EditText has no tag, since getTag() would return null.
	 */
	public String getTag(EditText editText) {
		return editText.getTag().toString().trim();
	}

	/**
	 * First removes every character that is not a letter, digit or space, then removes all
	 * whitespace; for example " mp 09-ab 1234 " becomes "mp09ab1234".
	 */
	public String getValue(EditText editText) {
		return editText.getText().toString().trim().replaceAll("[^\\dA-Za-z ]", "").replaceAll("\\s+", "");
	}	
	
	/**
	 * Set only by getRTO and then shared by the address and hypothecation lookups, which run later
	 * on other background threads.
	 */
	MPRto mpRto;

	private HashMap<String, String> getMPRTOAddress() {		
		if (mpRto == null) {
			return null;
		}
		return mpRto.getVehicleDetialsWithAddress(hsNetworkService);
	}

	/**
	 * Only values whose first two characters equal "mp", ignoring case, are looked up; anything
	 * else returns null. Math.min keeps substring in range for short input, so "M" gives "M",
	 * which does not match, instead of throwing.
	 */
	private HashMap<String, String> getRTO(byte fieldNo, String stirng) {
		HashMap<String, String> hashMap = null;
		if (stirng.substring(0, Math.min(stirng.length(), 2)).equalsIgnoreCase("mp")) {
			mpRto = new MPRto();
			// The form field names are registered in this order: registration number, engine
			// number, chassis number. The field sent for fieldNo is whatever getTagName returns
			// from them.
			ArrayList<String> tagsName = new ArrayList<String>();
			tagsName.add("ctl00$ContentPlaceHolder1$txtRegNo");
			tagsName.add("ctl00$ContentPlaceHolder1$txtEngineNo");
			tagsName.add("ctl00$ContentPlaceHolder1$txtchassis");
			mpRto.setTags(tagsName);
			mpRto.setUrl(getString(R.string.mp_rto_url));
			// The same tag and value are stored for all three request kinds here, so the later
			// address and hypothecation lookups need no further input.
			mpRto.setValuePairs(mpRto.getTagName(fieldNo), stirng);
			mpRto.setValuePairsForAddress(mpRto.getTagName(fieldNo), stirng);
			mpRto.setValuePairsForHypothicated(mpRto.getTagName(fieldNo), stirng);
			hashMap = mpRto.getVehicleDetials(hsNetworkService);
		}		
		return hashMap;
	}
	
	/**
	 * Builds the body by hand so the message is drawn in white text inside the alert from
	 * getAlertBox.
	 */
	public void noInfoAvaliable() {		
		AlertDialog.Builder alertDialog = getAlertBox("No Information found");
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(5, 0, 5, 5);
		TextView rowTextView = new TextView(this);
		rowTextView.setText("No Information found.Please check inserted number.");
		rowTextView.setTextColor(Color.WHITE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rowTextView.setLayoutParams(params);
		ll.addView(rowTextView);
		alertDialog.setView(ll);
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		if(v == addressButton) {
			webServiceCallForAddress();
		} else if(v == hypothecatedButton) {
			webServiceCallForHypothecated();
		} else if(v == back) {
			super.onBackPressed();
		}
	}
	

	
}
