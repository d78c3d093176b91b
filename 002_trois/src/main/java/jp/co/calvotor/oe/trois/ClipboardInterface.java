/*
 * Keeps a string and copies it to the system clipboard, using the UI thread of the activity that
 * UnityPlayer currently reports. The static instance method creates one shared object on first
 * use. The constructor keeps nothing from the activity passed to it.
 */
package jp.co.calvotor.oe.trois;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import com.unity3d.player.UnityPlayer;

public class ClipboardInterface {
	public static class ConstantValue {
		static final String CLIPBOARD_TAG = "GCInviteCode";
	}

	protected String mClipborad_msg;

	private static ClipboardInterface m_instance = null;

	public static ClipboardInterface instance(Activity currentActivity) {
        if(m_instance==null) {
            m_instance = new ClipboardInterface(currentActivity);
        }
        return m_instance;
    }

	public ClipboardInterface(Activity currentActivity) {
	}

	// クリップボードに貼り付けるテキストをセットする
	public void setTextToClipBoard(String str) {
		// The text goes into a field because the Runnable reads it later on the UI thread. A
		// second call before that runs replaces the value, so only the latest text reaches the
		// clipboard.
		mClipborad_msg = str;
		Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Context con = activity.getApplicationContext();
				ClipboardManager cm = (ClipboardManager) con
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(mClipborad_msg);
			}
		});
	}	
}
