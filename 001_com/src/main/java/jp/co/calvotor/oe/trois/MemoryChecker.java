/*
 * Reports this process's memory use and the system's available memory through ActivityManager. The
 * shared instance keeps the manager, a one-element array holding this process's id, and a
 * MemoryInfo that each free-memory query refills.
 */
package jp.co.calvotor.oe.trois;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class MemoryChecker {
	
	private static MemoryChecker m_instance;
	public static MemoryChecker instance(Activity activity) {

		if (m_instance == null) {
			m_instance = new MemoryChecker(activity);
		}
		return m_instance;
	}
	
	private Activity mActivity;
	private int[] pids = new int[1];
	private Debug.MemoryInfo[] dmi;
	private ActivityManager mAm;
	private ActivityManager.MemoryInfo mi;
	
	public MemoryChecker(Activity activity){
		dmi = new Debug.MemoryInfo[1];
		mi = new ActivityManager.MemoryInfo();
		mActivity = activity; 
		mAm = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		pids[0] = android.os.Process.myPid();
	}
	
	public int _getProcessMemory(){
		dmi = mAm.getProcessMemoryInfo(pids);
		//KB
		return dmi[0].getTotalPss();
	}
	
	/**
	 * Returns ActivityManager's available system memory, in bytes, capped at Integer.MAX_VALUE.
	 */
	public int _getFreeMemory(){
		mAm.getMemoryInfo(mi);
		// Example: 6 GiB available is 6442450944 bytes, above 2147483647, so 2147483647 is
		// returned.
		return (int)Math.min(mi.availMem, Integer.MAX_VALUE);
	}
	

}
