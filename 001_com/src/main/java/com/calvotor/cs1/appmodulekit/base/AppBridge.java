/*
 * Keeps a single shared instance that holds the main activity and one callback list per event.
 * Modules register through the chainable add methods. The activity then forwards onCreate,
 * onResume, onPause, new intents and activity results, and each event goes to the matching
 * callbacks in registration order. Instance() returns null until Create() runs, and Destroy()
 * clears it so a later Create() can bind a new activity.
 */
package com.calvotor.cs1.appmodulekit.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppBridge {
    private Activity mainActivity;
    public Activity getMainActivity() {
        return this.mainActivity;
    }

    // Private constructor; instances are obtained through Create().
    private AppBridge(Activity activity){
        mainActivity = activity;
        onCreateList = new ArrayList();
        onResumeList = new ArrayList();
        onPauseList = new ArrayList();
        handleIntentList = new ArrayList();
        handleActivityResultList = new ArrayList();
    }

    private void dispose() {
    }

    /**
     * These are raw lists, and each dispatch method casts items to the interface that its matching
     * add method accepts.
     */
    private List onCreateList;
    private List onResumeList;
    private List onPauseList;
    private List handleIntentList;
    private List handleActivityResultList;

    private static AppBridge Instance;
    /**
     * Only the first call stores its activity. Later calls return the existing instance and ignore
     * their argument until Destroy() runs.
     */
    public static AppBridge Create(Activity activity){
        if(Instance == null){
            Instance = new AppBridge(activity);
        }
        return Instance;
    }
    /**
     * Clears the shared instance even when none was set, so Instance() returns null afterwards.
     */
    public static void Destroy(){
        if (Instance != null) {
            Instance.dispose();
        }
        Instance = null;
    }
    public static AppBridge Instance(){
        return Instance;
    }

    private static final String LOG_TAG = "Unity::AppBridge";

    public AppBridge addCallbackOnCreate(CallbackOnCreate callback){
        // Calling getClass() on the callback means a null callback throws here before it is ever
        // added.
        Log.d(LOG_TAG, "addCallbackOnCreate:" + callback.getClass().getName());
        onCreateList.add(callback);
        return this;
    }

    public AppBridge addCallbackOnResume(CallbackOnResume callback){
        Log.d(LOG_TAG, "addCallbackOnResume:" + callback.getClass().getName());
        onResumeList.add(callback);
        return this;
    }

    public AppBridge addCallbackOnPause(CallbackOnPause callback){
        Log.d(LOG_TAG, "addCallbackOnPause:" + callback.getClass().getName());
        onPauseList.add(callback);
        return this;
    }

    public AppBridge addCallbackHandleIntent(CallbackHandleIntent callback){
        Log.d(LOG_TAG, "addCallbackHandleIntent:" + callback.getClass().getName());
        handleIntentList.add(callback);
        return this;
    }

    public AppBridge addCallbackHandleActivityResult(CallbackHandleActivityResult callback){
        Log.d(LOG_TAG, "addHandleActivityResult:" + callback.getClass().getName());
        handleActivityResultList.add(callback);
        return this;
    }

    public void onCreate(){
        for (Iterator iter = onCreateList.iterator(); iter.hasNext();){
            CallbackOnCreate item = (CallbackOnCreate) iter.next();
            // AppBridge holds no definition factory.
            item.onCreate(mainActivity, null);
        }
    }

    public void onResume(){
        for (Iterator iter = onResumeList.iterator(); iter.hasNext();){
            CallbackOnResume item = (CallbackOnResume) iter.next();
            item.onResume();
        }
    }

    public void onPause(){
        for (Iterator iter = onPauseList.iterator(); iter.hasNext();){
            CallbackOnPause item = (CallbackOnPause) iter.next();
            item.onPause();
        }
    }

    public void handleIntent(Intent intent){
        for (Iterator iter = handleIntentList.iterator(); iter.hasNext();){
            CallbackHandleIntent item = (CallbackHandleIntent) iter.next();
            item.handleIntent(intent);
        }
    }

    /**
     * Offers the result to each handler in registration order and stops at the first one that
     * returns true. The method returns false if no handler claims the result or none is
     * registered.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        for (Iterator iter = handleActivityResultList.iterator(); iter.hasNext();){
            CallbackHandleActivityResult item = (CallbackHandleActivityResult) iter.next();
            if( item.handleActivityResult(requestCode, resultCode, data) ){
                return true;
            }
        }
        return false;
    }
}
