/*
 * Collects a registration, engine or chassis number and cleans it. When a network is up, it opens
 * VehicleDetailActivity with the chosen field's view tag as fieldNo and its cleaned text as value.
 * The cancel button clears all three fields, and two ad banners are loaded on creation.
 */
package com.lansavel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener
{
	private EditText registrationNo,engineNo,chassisNo;
	MPRto mpRto;
	private AdView adViewHeader,adViewFotter;
	private Button submit,cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		adViewHeader=(AdView)findViewById(R.id.adViewHeader);	
		adViewFotter=(AdView)findViewById(R.id.adViewFotter);
		registrationNo = (EditText) findViewById(R.id.registrationNo);
		engineNo = (EditText) findViewById(R.id.engineNo);
		chassisNo = (EditText) findViewById(R.id.chassisNo);
		submit=(Button) findViewById(R.id.submitButton);
		submit.setOnClickListener(this);
		cancel=(Button) findViewById(R.id.cancelconvbtn); 
		cancel.setOnClickListener(this);	
		adViewHeader.setAdListener(new ToastAdListener(this));
		adViewHeader.loadAd(new AdRequest.Builder().build());
		adViewFotter.setAdListener(new ToastAdListener(this));
		adViewFotter.loadAd(new AdRequest.Builder().build());
	}
	/**
	 * True when an active network exists and is connected or connecting; no request is sent to
	 * test it.
	 */
	private boolean isNetworkAvailable() 
	{
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	public void showMsg(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	public String getTag(EditText obj){
		return obj.getTag().toString().trim();
	}
	public String getValue(EditText obj){
		// Keeps letters, digits and spaces, then drops all whitespace: MP 09-AB 1234 becomes
		// MP09AB1234, ten characters.
		return  obj.getText().toString().trim().replaceAll("[^\\dA-Za-z ]", "").replaceAll("\\s+", "");
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		
	}
	@Override
	public void onClick(View v) 
	{
		if(v==submit)
		{
		boolean numberTooShort=false;
			String fieldNo = null,value=null;
				// Fields are checked after cleaning, so input made only of symbols counts as
				// blank.
				if(getValue(registrationNo).equals("") && getValue(engineNo).equals("") && getValue(chassisNo).equals(""))
				{showMsg(this, "Fields can't be blank.");}
				else
				{
					// Only the first non-blank field is used, in the order registration, engine,
					// chassis; a too-short registration blocks the search even if the other fields
					// are filled.
					if(!getValue(registrationNo).equals(""))
					{
						// Needs at least eight cleaned characters: MP09AB1 has seven and is
						// rejected.
						if(getValue(registrationNo).length() > 7)
						{
							fieldNo=getTag(registrationNo);	
							value=getValue(registrationNo);
						}
						else{
							numberTooShort=true;
							showMsg(this, "Please check inserted number. It must be greater then 7 characters.");
						}
					}
					else if(!getValue(engineNo).equals(""))
					{
						fieldNo=getTag(engineNo);	
						value=getValue(engineNo);
					}
					else if(!getValue(chassisNo).equals(""))
					{
						fieldNo=getTag(chassisNo);	
						value=getValue(chassisNo);
					}
					// Runs after the length check, so a short number with no network shows both
					// messages; with a network and a short number, nothing starts.
					if(isNetworkAvailable())
					{
						if(!numberTooShort){
						Intent i = new Intent(this, VehicleDetailActivity.class);
						i.putExtra("fieldNo",fieldNo );
						i.putExtra("value",value );
						startActivity(i);
						}
					}
					else
						showMsg(this, "Please check your internet connection.");
				}	
	}
		else if(v==cancel)
		{
			engineNo.setText("");
			registrationNo.setText("");
			chassisNo.setText("");
		}

	}

}
