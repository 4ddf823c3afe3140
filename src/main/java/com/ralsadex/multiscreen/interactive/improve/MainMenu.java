/*
 * Runs numbered menu choices for an Activity: 1 opens ConnectActivity, 2 shows an about dialog
 * with the package version, 3 asks for confirmation before returning to main, and 4 opens
 * WhatsNewActivity. The context passed in is kept both as a Context and as an Activity, and all
 * four actions are reached through menuaction.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.multiscreen.guide.WhatsNewActivity;
import com.ralsadex.nscreen.R;

public class MainMenu {
	/**
	 * Values accepted by menuaction; any other value is ignored.
	 */
	public static final int MENU_SETTING = 1;
	public static final int MENU_ABOUT = 2;
	public static final int MENU_EXIT = 3;
	public static final int MENU_GUIDE = 4;
	
	protected Context m_context = null;
	protected Activity m_activity = null;
	
	/**
	 * The context must be an Activity; any other Context makes this cast throw ClassCastException.
	 */
	public MainMenu(Context context)
	{
		this.m_context = context;
		this.m_activity = (Activity)context;
	}
	
	protected void menu_about() {
		LayoutInflater factory = m_activity.getLayoutInflater();
		// Inflates the about layout, then fills in the version after show(); aboutView is the same
		// view, so the text still updates.
		final View aboutView = factory.inflate(R.layout.about, (ViewGroup)m_activity.findViewById(R.id.about));

		AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
		dialog.setTitle(R.string.menu_about);
		dialog.setIcon(R.drawable.icon2);
		dialog.setView(aboutView);
		dialog.setPositiveButton(R.string.menu_exit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
		
		TextView versionCode = (TextView)aboutView.findViewById(R.id.versionCode);
		String versionNum = null;
        PackageManager pm = m_activity.getPackageManager();
		try {
			versionNum = pm.getPackageInfo(m_activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, versionNum stays null and the label reads "Vnull".
		versionCode.setText("V"+versionNum);
	}
	
	protected void menu_exit() {
		AlertDialog.Builder b = new AlertDialog.Builder(m_activity);
		b.setMessage(R.string.quick_ok);
		b.setTitle(R.string.tips);
		b.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();							
								// CLEAR_TOP brings an existing main instance forward and drops the
								// activities above it in the task; finish then also closes the
								// calling activity.
								Intent intent = new Intent();
								intent.setClass(  MainMenu.this.m_context, main.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								m_activity.startActivity(intent);
								m_activity.finish();
							}
						});
		b.setNegativeButton(R.string.cancal, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			
			}
		});
		b.create().show();
	}
	
	protected void menu_guide() {
		 Intent it1  = new Intent();
         it1.setClass(m_context, WhatsNewActivity.class);
         m_activity.startActivity(it1);
	}
	
	protected void menu_setting() {
		   Intent intent = new Intent();	
		   intent.setClass(this.m_context, ConnectActivity.class);	
		   m_activity.startActivity(intent);
	}
	
	/**
	 * Does nothing when the context is null or menuindex is not one of the four MENU_ constants.
	 */
	public void menuaction(int menuindex)
	{
		if(this.m_context != null){
			switch(menuindex){
			case MENU_SETTING:
				this.menu_setting();
				break;
			case MENU_ABOUT:
				this.menu_about();
				break;
			case MENU_EXIT:
				this.menu_exit();
				break;
			case MENU_GUIDE:
				this.menu_guide();
				break;
			}
		}
	}
}
