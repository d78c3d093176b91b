/*
 * Reports this process's memory use and the device's available memory through ActivityManager. It
 * reuses a pid array and a MemoryInfo that are set up once. instance lazily creates one shared
 * checker tied to the first activity, and the constructor records this process's pid.
 */
package jp.co.calvotor.oe.trois;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class MemoryChecker {
	private Activity mActivity;

	private ActivityManager mAm;
	private int[] pids = new int[1];

	private Debug.MemoryInfo[] dmi = new Debug.MemoryInfo[1];

	private ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

	/*
	 * インスタンス処理
	 */
	public static MemoryChecker instance(Activity currentActivity) {
        if(m_instance==null) {
            m_instance = new MemoryChecker(currentActivity);
        }
        return m_instance;
    }

	public MemoryChecker(Activity currentActivity) {
		mActivity = currentActivity;
		mAm = (ActivityManager) mActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		pids[0] = android.os.Process.myPid();
	}

	/* プロセスのメモリー消費量を取得する（単位：kByte） */
	public int _getProcessMemory() {
		
		// The result array lines up with pids, so dmi[0] belongs to this process.
		dmi = mAm.getProcessMemoryInfo(pids);
		
		return dmi[0].getTotalPss();
	}

	/* Free Memory を取得する（　単位：byte　） */
	public int _getFreeMemory() {
		
		mAm.getMemoryInfo(mi);

		// availMem is a long in bytes and is capped at Integer.MAX_VALUE. For example, 3 GB free
		// is returned as 2147483647.
		return (int) Math.min(mi.availMem, Integer.MAX_VALUE);
	}
	
	// インスタンス
	private static MemoryChecker m_instance = null;
}
