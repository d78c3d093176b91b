/*
 * Opens a URL in whichever app handles ACTION_VIEW for it. The activity used is the one given when
 * the shared instance was first created; activities passed to later instance calls are not kept.
 */
package jp.co.calvotor.oe.trois;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ExternalBrowserInterface {
	public ExternalBrowserInterface(Activity currentActivity) {
		m_Activity = currentActivity;
	}
	
	/*
	 *	インスタンス処理
	 */
	public static ExternalBrowserInterface instance( Activity currentActivity ) {
		if( null == m_instance ) {
			m_instance = new ExternalBrowserInterface( currentActivity );
		}
		
		return m_instance;
	}
	
	/* 外部ブラウザ起動　*/
	public void openURL( String url ) {
		// Uri.parse accepts any string without checking it. If no app can handle the intent,
		// startActivity throws ActivityNotFoundException.
		Uri uri = Uri.parse( url );
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		m_Activity.startActivity( intent );
	}
	
	/*
	 *	実体化
	 */
	private Activity m_Activity;
	
	// インスタンス
	private static ExternalBrowserInterface m_instance = null;
}
