/*
 * Shows the apps of a connected TV in a RecyclerView and launches the one the user taps through
 * the Launcher. Each bind sets the row title and chooses an icon by the app's exact name, using a
 * default icon for any other name. A tap first closes the previous launch session, if there is
 * one. It then launches the app with a LaunchCallback, which on success stores the new session
 * back here through setSession.
 */
package app.remote.ui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

public class AppListAdapter
  extends RecyclerView.Adapter
{
	/**
	 * Raw list of AppInfo items. getItemCount, bind and launchApp all index into it, so changes to
	 * it must be reported to the adapter.
	 */
	public ArrayList apps;
	/**
	 * Session of the last successful launch. LaunchCallback sets it, and launchApp closes it
	 * before starting another app.
	 */
	public LaunchSession session;
	public Launcher launcher;
	/**
	 * Every bind overwrites this, so it holds the app of the row bound last, not the app the user
	 * tapped.
	 */
	public AppInfo selectedApp;
	public Activity activity;
  
	public AppListAdapter(ArrayList apps, Launcher launcher, Activity activity)
	{
	this.apps = apps;
	this.launcher = launcher;
	this.activity = activity;
	}
  
	public class AppViewHolder
	extends RecyclerView.ViewHolder
 	{
		public ImageView icon;
		public TextView title;
    
		public AppViewHolder(View view)
		{
			super(view);
			this.icon = ((ImageView)view.findViewById(ViewIds.app_icon));
			this.title = ((TextView)view.findViewById(ViewIds.app_name));
		}
	}
  
  
	public int getItemCount()
	{
		return this.apps.size();
	}
  
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindViewHolder((AppViewHolder)holder, position);
	}
	
	
	public final void launchApp(int position, View view)
  	{		
		// The old session is closed with no listener, so any result of the close is ignored.
		if (this.session != null) {
		this.session.close(null);
		}
		// The position was captured when the row was bound, so the app launched is the one at that
		// index when the tap happens.
		AppInfo appInfo = (AppInfo)this.apps.get(position);
		this.launcher.launchAppWithInfo(appInfo, null, new LaunchCallback(this));
	}
  
	public void bindViewHolder(AppViewHolder holder, final int position)
	{
	    this.selectedApp = ((AppInfo)this.apps.get(position));
	    holder.title.setText(this.selectedApp.getName());
	    holder.title.setSelected(true);
	    
	// matches is a full regular-expression match, so each name must match as a whole. In
	// "iFood.tv" the dot matches any single character.
	if (this.selectedApp.getName().matches("TED")) {
	holder.icon.setImageResource(DrawableIds.ic_ted);
	} else if (this.selectedApp.getName().matches("iFood.tv - Food Recipes and Cooking Shows")) {
	holder.icon.setImageResource(DrawableIds.ic_ifood);
	} else if (this.selectedApp.getName().matches("Apple TV")) {
	holder.icon.setImageResource(DrawableIds.ic_apple_tv);
	} else if (this.selectedApp.getName().matches("YouTube")) {
	holder.icon.setImageResource(DrawableIds.ic_youtube);
	} else if (this.selectedApp.getName().matches("iWebTV Player")) {
	holder.icon.setImageResource(DrawableIds.ic_iwebtv);
	} else if (this.selectedApp.getName().matches("Web Video Caster - Receiver")) {
	holder.icon.setImageResource(DrawableIds.ic_web_video_caster);
	} else if (this.selectedApp.getName().matches("ScreenMirror")) {
	holder.icon.setImageResource(DrawableIds.ic_screen_mirror);
	} else if (this.selectedApp.getName().matches("XCast Receiver")) {
	holder.icon.setImageResource(DrawableIds.ic_xcast);
	} else {
	holder.icon.setImageResource(DrawableIds.ic_app_default);
	}
	
	Log.e("TvNames", this.selectedApp.getName());
    
	holder.itemView.setOnClickListener(new View.OnClickListener()
	{
	public void onClick(View view)
	{
    	AppListAdapter.this.launchApp(position, view);
		}
	});
	}
  
	public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
	// The row is inflated without attaching it to the parent, because RecyclerView adds it itself.
	return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_app, parent, false));
	}
  
	public void setSession(LaunchSession session)
	{
	this.session = session;
	}
}
