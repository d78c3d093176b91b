/*
 * Keeps one shared instance, made by the static Create and cleared by Destroy, that holds an
 * activity and opens a URL through it with a view intent. Instance returns null until Create runs,
 * and later Create calls return the first instance and ignore their argument.
 */
package com.calvotor.cs1.appmodulekit.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ActivityStarter {
  private static ActivityStarter m_instance;
  private Activity m_Activity;

  public static ActivityStarter Create( Activity currentActivity )
  {
    if( null == m_instance ) { m_instance = new ActivityStarter( currentActivity ); }
    return m_instance;
  }
  public static void Destroy( )
  {
    if( null != m_instance ) { m_instance.dispose( ); }
    m_instance = null;
  }
  public static ActivityStarter Instance( ){ return m_instance; }

  public ActivityStarter( Activity currentActivity )
  {
    m_Activity = currentActivity;
  }

  private void dispose( )
  {
  }

  public void openURL( String _url )
  {
	  Uri _uri = Uri.parse( _url );
	  Intent _intent = new Intent( Intent.ACTION_VIEW, _uri );
	  m_Activity.startActivity( _intent );
  }
}
