/*
 * Receives the result of an app launch started by AppListAdapter. On success it stores the new
 * LaunchSession on the adapter, so the next launch closes it; on error it shows a short toast on
 * the adapter's activity.
 */
package app.remote.ui;

import android.widget.Toast;

import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

public class LaunchCallback
implements Launcher.AppLaunchListener
{
  public final AppListAdapter adapter;
  
  public LaunchCallback(AppListAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public void onError(ServiceCommandError error)
  {
	  Toast.makeText(this.adapter.activity, "Connection lost with tv",Toast.LENGTH_SHORT).show();
  }
  
  public void onSuccess(LaunchSession session)
  {
    this.adapter.setSession(session);
  } 
}
