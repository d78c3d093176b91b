/*
 * Copies a string to the system clipboard for Unity code, through a shared instance created on
 * first request. setTextToClipBoard stores the text in a field and posts the clipboard write to
 * the UI thread of Unity's current activity, so the copy happens after the call returns.
 */
package jp.co.calvotor.oe.trois;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import com.unity3d.player.UnityPlayer;

public class ClipboardInterface {

	private static ClipboardInterface m_instance;

	public static ClipboardInterface instance(Activity activity) {

		if (m_instance == null) {
			m_instance = new ClipboardInterface(activity);
		}
		return m_instance;
	}
	
	protected String mClipborad_msg;
	public ClipboardInterface(Activity activity) {
		
	}
	
	public void setTextToClipBoard(String msg){
		mClipborad_msg = msg;
		final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            public void run() {
            	ClipboardManager cm = (ClipboardManager)a.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            	cm.setText(mClipborad_msg);
            }
        });
	}
	
	
	public static class ConstantValue {
		static final String CLIPBOARD_TAG = "GCInviteCode";
	}
}
