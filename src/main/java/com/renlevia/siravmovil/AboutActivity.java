/*
 * Shows the about screen, where each of five buttons opens a contact target: one of three phone
 * numbers, an e-mail address, or a website. A click builds an ACTION_VIEW intent with a tel:,
 * mailto: or http URI, sends an analytics event naming the target, then starts whatever activity
 * handles that URI. onStart and onStop report the screen's visible period to EasyTracker.
 */
package com.renlevia.siravmovil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class AboutActivity extends SherlockActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// All five buttons share this activity as their listener, so onClick tells them apart by
		// view id.
		Button b1 = (Button) findViewById(R.id.renleviaAboutButton);
        Button b2 = (Button) findViewById(R.id.tel1AboutButton);
        Button b3 = (Button) findViewById(R.id.tel2AboutButton);
        Button b4 = (Button) findViewById(R.id.tel3AboutButton);
        Button b5 = (Button) findViewById(R.id.mailAboutButton);
        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        b3.setOnClickListener(this);
        b4.setOnClickListener(this);
        b5.setOnClickListener(this);
        
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// uri stays null for any view id not listed in the switch, and then no activity is
		// started.
		Uri uri=null;
		// Events go to the default tracker of the shared analytics instance. Each uses category
		// "About", an action, the contact value as label, and value 1.
		GoogleAnalytics ga_instance = GoogleAnalytics.getInstance(this);
		Tracker tracker = ga_instance.getDefaultTracker();
	    switch (v.getId()) {
	    
            case R.id.tel1AboutButton:

                uri = Uri.parse("tel:"+getString(R.string.contacto_tel1));
                tracker.sendEvent("About", "Telefono", getString(R.string.contacto_tel1), 1L);
                break;
            case R.id.tel2AboutButton:
               
                uri = Uri.parse("tel:"+getString(R.string.contacto_tel2));
                tracker.sendEvent("About", "Telefono", getString(R.string.contacto_tel2), 1L);
                break;
            case R.id.tel3AboutButton:
               
                uri = Uri.parse("tel:"+getString(R.string.contacto_tel3));
                tracker.sendEvent("About", "Telefono", getString(R.string.contacto_tel3), 1L);
                break;
            case R.id.mailAboutButton:

                // The mailto URI adds a fixed subject and body as query parameters after the
                // address taken from resources.
                uri = Uri.parse("mailto:"+getString(R.string.contacto_mail1)+"?subject=SiravMovil Android&" +
                        "body=Hola");
                tracker.sendEvent("About", "Main", getString(R.string.contacto_mail1), 1L);
                break;
            case R.id.renleviaAboutButton:

                uri = Uri.parse("http://www.samplelabs.example/");
                tracker.sendEvent("About", "Contacto", "samplelabs.example", 1L);
                break;
     
        }
        if (uri!=null){
            i.setData(uri);
			startActivity(i);
        }
        
		
	}
	
    @Override 
    protected void onStart(){
        super.onStart();
        // Pairing activityStart here with activityStop in onStop marks the period during which
        // this screen is visible to the tracker.
        EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	EasyTracker.getInstance().activityStop(this);
    }


}
