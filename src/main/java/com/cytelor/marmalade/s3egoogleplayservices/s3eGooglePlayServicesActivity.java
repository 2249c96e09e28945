/*
 * A game activity that exposes its one live instance through a static field, set in onCreate and
 * cleared in onDestroy, so non-activity code can reach it. Its public methods forward to the
 * mHelper it inherits from BaseGameActivity. signIn stores the caller as a delegate, and the base
 * class's later onSignIn result is passed on to that delegate. Achievement and leaderboard screens
 * are launched with fixed request codes, and onActivityResult gives the helper the first chance to
 * handle each returned result.
 */
package com.cytelor.marmalade.s3egoogleplayservices;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class s3eGooglePlayServicesActivity extends BaseGameActivity
{
	/**
	 * The field is null before onCreate and after onDestroy, so every caller must check it.
	 */
	public static 		s3eGooglePlayServicesActivity 	singleton = null;	
	private static final String TAG = "s3eGooglePlayServicesActivity";
	
	public interface CallbacksDelegate 
	{
        void onSignIn(SignInResult result);
    }
	
	
	/**
	 * Each signIn call replaces this field, so only the most recent caller receives sign-in
	 * results.
	 */
	private CallbacksDelegate	mCallbacksDelegate = null;
	
	/**
	 * These codes tag the screens launched below; their results come back through onActivityResult
	 * carrying the same code.
	 */
	private static int REQUEST_ACHIEVEMENTS  	= 11111;	
	private static int REQUEST_LEADERBOARDS  	= 22222;
	private static int REQUEST_ALL_LEADERBOARDS = 33333;
	
	@Override
	protected void onCreate(Bundle b)
	{
		Log.v(TAG, "onCreate called");
		// Creating a second instance while one is still alive throws, which keeps the static field
		// pointing at exactly one activity.
		if(s3eGooglePlayServicesActivity.singleton != null)
		{
			Log.v(TAG, "com.cytelor.marmalade.s3egoogleplayservices.s3eGooglePlayServicesActivity created more than once, it's supposed to be a singleton from android-custom-activity");
			throw new IllegalStateException("Tried to create a second com.cytelor.marmalade.s3egoogleplayservices.s3eGooglePlayServicesActivity without destroying.");
		}
		// The field is assigned before super.onCreate, so it is already visible to anything the
		// base setup triggers.
		s3eGooglePlayServicesActivity.singleton = this;
		super.onCreate(b);
		mHelper.enableDebugLog(true, "GameHelper" );
	}

	@Override
	protected void onDestroy()
	{
		Log.v(TAG, "onDestroy called");
		// After this line the bridge's forwarding methods become no-ops until a new instance is
		// created.
		s3eGooglePlayServicesActivity.singleton = null;
		super.onDestroy();
	}
	
	@Override
	protected void onStart() 
	{
		Log.v(TAG, "onStart called");
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		Log.v(TAG, "onStop called");
		super.onStop();
    }
	
	@Override
    protected void onActivityResult(int request, int response, Intent data) 
	{
		Log.v(TAG,"onActivityResult: request: " + request + ", response: " + response);
		// Let mHelper handle the result first.
		
		if(!mHelper.onActivityResult(request, response, data))
		{
			// Otherwise pass event on to superclass.
			super.onActivityResult(request, response, data);
		}
	}
	
	
	
	// Returns 0 on success, 1 on error.
	public int signIn(CallbacksDelegate callbacksDelegate, boolean clientRequested)
	{
		Log.v(TAG, "signIn called");
		mCallbacksDelegate = callbacksDelegate;
		// The helper's boolean is mapped to the 0-on-success, 1-on-error convention used by the
		// bridge.
		return mHelper.signIn(clientRequested) ? 0 : 1;
	}
	
	public void signOut()
	{
		Log.v(TAG, "signOut called");
		mHelper.signOut();
	}
	
	public boolean isSignedIn()
	{
		Log.v(TAG, "isSignedIn called");
		return mHelper.isSignedIn();
	}
	
	public void unlockAchievement(String achievementId)
	{
		Log.v(TAG, "unlockAchievement called. id: " + achievementId);
		mHelper.unlockAchievement(achievementId);
    }
	
	public void unlockIncrementalAchievement(String achievementId, int increment)
	{
		Log.v(TAG, "unlockIncrementalAchievement called. id: " + achievementId + ", increment: " +  increment);
		mHelper.unlockIncrementalAchievement(achievementId, increment);
	}	
	
	public void showAchievementsUI()
	{
		Log.v(TAG, "showAchievementsUI called");
		mHelper.showAchievementsUI(this, REQUEST_ACHIEVEMENTS);
	}
	
	public void submitLeaderboardScore(String leaderboardId, long score)
	{
		Log.v(TAG, "submitLeaderboardScore called. leaderboardID: " + leaderboardId + ", score: " + score);
		mHelper.submitLeaderboardScore(leaderboardId, score);
    }
	
	public void showLeaderboardUI(String leaderboardId) 
	{
		Log.v(TAG,"showLeaderboardUI called. leaderboardID: " + leaderboardId);
		mHelper.showLeaderboardUI(this, REQUEST_LEADERBOARDS, leaderboardId);
	}
	
	public void showAllLeaderBoardsUI() 
	{
		Log.v(TAG, "showAllLeaderBoardsUI called");
		mHelper.showAllLeaderBoardsUI(this,REQUEST_ALL_LEADERBOARDS);
	}
	
	
	// BASE CLIENT overrides;
	@Override
    public void onSignIn(SignInResult result) 
	{
		Log.v(TAG, "onSignIn called. Result: " + result);
		// If signIn was never called, the delegate is null and the result is only logged.
		if (mCallbacksDelegate != null) 
		{
			mCallbacksDelegate.onSignIn(result);
        } 
		else 
		{
			Log.w(TAG,"Callbacks delegate not set, callback result is ignored.");
        }
    }
	
	
}
