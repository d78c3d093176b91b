/*
 * Forwards lifecycle events from the hosting activity to registered module callbacks. Modules add
 * themselves through chained add methods, each event type keeping its own list. When the owner
 * calls onCreate, onResume, onPause, handleIntent or handleActivityResult, every callback in that
 * list runs in registration order. Activity-result dispatch stops at the first callback that
 * returns true. One instance lives in a static field set by Create and cleared by Destroy.
 */
package com.calvotor.cs1.appmodulekit.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppModuleHook {
	private static String TAG = "AppModuleKit";
	
	/*
	 * Singleton methods
	 */
	private static AppModuleHook m_instance = null;
	
	/**
	 * Later calls return the first instance and ignore their arguments, so the activity and
	 * factory fixed at first creation stay in use.
	 */
	public static AppModuleHook Create(Activity activity, DefinitionFactoryInterface config) {
		if (m_instance == null) m_instance = new AppModuleHook(activity, config);
		return m_instance;
	}
	/**
	 * The callback lists live on the instance, so they are dropped with it.
	 */
	public static void Destroy() {	
		if (m_instance != null) m_instance.dispose();
		m_instance = null;
	}
	public static AppModuleHook Instance() {
		return m_instance;
	}

	/*
	 * Instance members
	 */
	Activity mActivity;
	DefinitionFactoryInterface mDefinitionFactory;
	
	/**
	 * Raw lists, one per event; adding the same callback twice makes it run twice.
	 */
	List onCreateList;
	List onResumeList;
	List onPauseList;
	List handleIntentList;
	List handleActivityResultList;
	
	private AppModuleHook(Activity activity, DefinitionFactoryInterface defFactory) {
		mActivity = activity;
		mDefinitionFactory = defFactory;
		
		onCreateList = new ArrayList();
		onResumeList = new ArrayList();
		onPauseList = new ArrayList();
		handleIntentList = new ArrayList();
		handleActivityResultList = new ArrayList();
	}
	
	/*
	 * Getters
	 */
	public Activity getActivity() {
		return mActivity;
	}
	public DefinitionFactoryInterface getDefinitionFactory() { 
		return mDefinitionFactory;
	}
	
	/**
	 * Returns this so registrations can be chained, as the atom handler does.
	 */
	public AppModuleHook addCallbackOnCreate(CallbackOnCreate callback) {
		Log.d(TAG, "addCallbackOnCreate:" + callback.getClass().getName());
		onCreateList.add(callback);
		return this;
	}
	public AppModuleHook addCallbackOnResume(CallbackOnResume callback) {
		Log.d(TAG, "addCallbackOnResume:" + callback.getClass().getName());
		onResumeList.add(callback);
		return this;		
	}
	public AppModuleHook addCallbackOnPause(CallbackOnPause callback) {
		Log.d(TAG, "addCallbackOnPause:" + callback.getClass().getName());
		onPauseList.add(callback);
		return this;		
	}
	public AppModuleHook addCallbackHandleIntent(CallbackHandleIntent callback) {
		Log.d(TAG, "addCallbackHandleIntent:" + callback.getClass().getName());
		handleIntentList.add(callback);
		return this;		
	}
	public AppModuleHook addCallbackHandleActivityResult(CallbackHandleActivityResult callback) {
		Log.d(TAG, "addHandleActivityResult:" + callback.getClass().getName());
		handleActivityResultList.add(callback);
		return this;		
	}
	
	public void onCreate(){
		Iterator iter = onCreateList.iterator(); 
		while(iter.hasNext()) {
			CallbackOnCreate callback = (CallbackOnCreate)iter.next();
			// Passes the stored activity and factory so each callback can look up its own
			// definition.
			callback.onCreate(mActivity, mDefinitionFactory);
		}
	}
	public void onResume(){
		Iterator iter = onResumeList.iterator(); 
		while(iter.hasNext()) {
			CallbackOnResume callback = (CallbackOnResume)iter.next();
			callback.onResume();
		}
	}
	public void onPause(){
		Iterator iter = onPauseList.iterator(); 
		while(iter.hasNext()) {
			CallbackOnPause callback = (CallbackOnPause)iter.next();
			callback.onPause();
		}
	}	
	public void handleIntent(Intent intent){
		Iterator iter = handleIntentList.iterator(); 
		while(iter.hasNext()) {
			CallbackHandleIntent callback = (CallbackHandleIntent)iter.next();
			callback.handleIntent(intent);
		}
	}	
	/**
	 * Returns true as soon as one callback claims the result, so later callbacks never see it;
	 * returns false when none claims it or the list is empty.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Iterator iter = handleActivityResultList.iterator(); 
		while(iter.hasNext()) {
			CallbackHandleActivityResult callback = (CallbackHandleActivityResult)iter.next();
			
			if (callback.handleActivityResult(requestCode, resultCode, data) == true)
				return true;
		}
		return false;
	}
	
	
	/*
	 * Private methods
	 */
	private void dispose() {

	}
}
