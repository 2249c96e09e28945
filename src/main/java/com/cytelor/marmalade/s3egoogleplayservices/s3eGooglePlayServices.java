/*
 * Routes calls from native C/C++ code to the single live game activity and reports sign-in results
 * back to native code. Each public method reads the activity's static singleton and forwards to
 * it. If there is no activity, the method does nothing, returns false, or returns 1. Sign-in
 * registers this object as the activity's callbacks delegate, so the later result comes back
 * through onSignIn here and is then passed to the native callback.
 */
package com.cytelor.marmalade.s3egoogleplayservices;

import android.util.Log;

class s3eGooglePlayServices implements  s3eGooglePlayServicesActivity.CallbacksDelegate
{
	private static final String TAG 				= "s3eGooglePlayServices";

	//Native callback reporting the sign-in result to C/C++.
	private static native void s3eGoogleplayservicesCallbackSignIn(int nativeStatus, String strError);
	
	@Override
    public void onSignIn(SignInResult result) 
	{
		// The status goes to native code as its enum ordinal, so reordering the status constants
		// changes the numbers C/C++ receives.
		safe_s3eGoogleplayservicesCallbackSignIn(result.status.ordinal(), result.errorMessage);
    }
	
	private void safe_s3eGoogleplayservicesCallbackSignIn(final int nativeStatus, final String strError) 
	{
		Log.v(TAG, "s3eGoogleplayservicesCallbackSignIn called");
		// Calling a native method that has not been registered throws UnsatisfiedLinkError. The
		// catch turns that into a log entry, and the result is not delivered anywhere else.
		try
		{
			s3eGoogleplayservicesCallbackSignIn(nativeStatus, strError);
		}
		catch (UnsatisfiedLinkError e) 
		{ 
			Log.e(TAG, "No native handlers installed for s3eGoogleplayservicesCallbackSignIn yet (this is expected as it is the main activity), Google Play Services reported: " + nativeStatus + " " + strError);
		}
	}
	
	
	// Returns 0 on success, 1 on error.
	public int s3eGooglePlayServicesSignIn(boolean clientRequested)
	{
		Log.v(TAG, "s3eGooglePlayServicesSignIn called");
		
		// With no activity, this returns 1 before any delegate is registered, so no sign-in
		// callback will follow.
		if(s3eGooglePlayServicesActivity.singleton == null)
		{
			Log.w(TAG,"ERROR: com.cytelor.marmalade.s3egoogleplayservices.s3eGooglePlayServicesActivity needs to be added as the android-custom-activity in the deploy project or mkb. "
					+ "If you already have a custom activity you will need to merge these classes.");
			return 1;
		}
		
		// A return of 0 only means the request reached the activity; the actual outcome arrives
		// asynchronously through onSignIn.
		s3eGooglePlayServicesActivity.singleton.signIn(this, clientRequested);
		return 0;
	}
	
	public void s3eGooglePlayServicesSignOut()
	{
		Log.v(TAG, "s3eGooglePlayServicesSignOut called");
		if (GetActivity() != null)
		{
			GetActivity().signOut();
		}
	}
	
	public boolean s3eGooglePlayServicesIsSignedIn()
	{
		// With no activity this reports false rather than failing.
		return (GetActivity() != null) ? GetActivity().isSignedIn() : false;
	}
	
	public void s3eGooglePlayServicesUnlockAchievement(String achievementId)
	{
		Log.v(TAG, "s3eGPGUnlockAchievement called on " + achievementId);
		if (GetActivity() != null)
		{
			GetActivity().unlockAchievement(achievementId);
		}
	}
	
	public void s3eGooglePlayServicesUnlockIncrementalAchievement(String achievementId, int steps)
	{
		Log.v(TAG, "s3eGPGUnlockIncrementalAchievement called on " + achievementId);
		if (GetActivity() != null)
		{
			GetActivity().unlockIncrementalAchievement(achievementId, steps);
		}
    }
	
	public void s3eGooglePlayServicesShowAchievementsUI()
	{
		Log.v(TAG, "s3eGPGShowAchievementsUI called");
		if (GetActivity() != null)
		{
			GetActivity().showAchievementsUI();
		}
	}
	
	public void s3eGooglePlayServicesSubmitLeaderboardScore(String leaderboardId, long score)
	{
		Log.v(TAG, "s3eGPGSubmitLeaderboardScore called");
		if (GetActivity() != null)
		{
			GetActivity().submitLeaderboardScore(leaderboardId, score);
		}
	}
	
	public void s3eGooglePlayServicesShowLeaderboardUI(String leaderboardId)
	{
		Log.v(TAG, "s3eGPGShowLeaderboardUI called");
		if (GetActivity() != null)
		{
			GetActivity().showLeaderboardUI(leaderboardId);
		}
    }
	
	public void s3eGooglePlayServicesShowAllLeaderBoardsUI()
	{
		Log.v(TAG, "s3eGPGShowAllLeaderBoardsUI called");
		if (GetActivity() != null)
		{
			GetActivity().showAllLeaderBoardsUI();
		}
    }	
	
	/**
	 * The singleton is re-read on every call because it becomes null whenever the activity is
	 * destroyed. Each forwarding method checks it and skips the call when it is null.
	 */
	private s3eGooglePlayServicesActivity GetActivity() 
	{
		if (s3eGooglePlayServicesActivity.singleton == null)
		{
			Log.e(TAG, "ERROR: see earlier error or com.cytelor.marmalade.s3egoogleplayservices.s3eGooglePlayServicesActivity doesn't exist");
			return null;
		}
		return s3eGooglePlayServicesActivity.singleton;
    }
}
