/*
 * Wraps the VunglePub singleton for native code. s3eVungleStart must run first: it fetches the
 * Demographic object that the age and gender setters use, initialises the library with the loader
 * activity and registers vungleListener. The setter methods fill a single AdConfig, which
 * s3eVunglePlayAd passes on each play, so a setting stays in effect for later plays until it is
 * changed. Library events go through vungleListener to Safe_ wrappers that call the native
 * callbacks, and onPause and onResume forward the activity lifecycle to the library.
 */
import android.util.Log;

import com.cytelor.marmalade.LoaderActivity;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Demographic;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

class s3eVungle
{
	private final VunglePub vunglePub = VunglePub.getInstance();
	/**
	 * One config is reused for every play. The setters change it in place rather than building a
	 * new one.
	 */
	private final AdConfig adConfig   = new AdConfig();
	/**
	 * Null until s3eVungleStart assigns it, so s3eVungleSetUserGender and s3eVungleSetUserAge rely
	 * on start having been called first.
	 */
	private Demographic demographic   = null;
    private final String TAG = this.getClass().getName();
	
	/**
	 * Each event only hands off to a Safe_ wrapper, so a missing native handler cannot throw out
	 * of the library's callback.
	 */
	private final EventListener vungleListener = new EventListener()
	{
		@Override
		public void onVideoView(boolean _isCompletedView, int _watchedMillis, int _videoLengthMillis)
		{
			Safe_VideoViewCallback(_isCompletedView, _watchedMillis, _videoLengthMillis);
		}

		@Override
		public void onAdStart()
		{
			Safe_AdStartCallback();
		}

		@Override
		public void onAdEnd()
		{
			Safe_AdEndCallback();
		}

		@Override
		public void onCachedAdAvailable()
		{
			Safe_CachedAdAvailableCallback();
		}

		@Override
		public void onAdUnavailable(String reason)
		{
			Safe_CachedAdUnavailableCallback(reason);
		}
	};
	
	public void onPause()
	{
		Log.v(TAG, "onPause.");
		vunglePub.onPause();
	}
	
	public void onResume()
	{
		Log.v(TAG, "onResume.");
		vunglePub.onResume();
	}

	public void s3eVungleStart(String _appID)
	{
		Log.v(TAG, "s3eVungleStart.");
		// Fetched once and kept, so later demographic setters change this object, which came from
		// the library.
		demographic = vunglePub.getDemographic();

		// Initialise the vungle library with our ad server account details.
		vunglePub.init(LoaderActivity.m_Activity, _appID);
		vunglePub.setEventListener(vungleListener);
	}
	
	public boolean s3eVungleIsCachedAdAvailable()
	{
		// Asks the library on each call, and nothing is cached here.
		boolean result = vunglePub.isCachedAdAvailable();
		
		Log.v(TAG, "s3eVungleIsCachedAdAvailable: result: "+result+".");
		return result;
	};
	
	public void s3eVunglePlayAd()
	{
		Log.v(TAG, "s3eVunglePlayAd.");

		// Play the ad.
		vunglePub.playAd(adConfig);
	}
	
	public void s3eVungleSetUserGender(int _gender)
	{
		Log.v(TAG, "s3eVungleSetUserGender: Gender: "+_gender+".");
		
		// Set default gender in case an invalid value was given.
		Demographic.Gender vungleGender = Demographic.Gender.female;
		
		// 0 maps to female and 1 to male. Any other value, for example 7, matches no case and
		// keeps the female default.
		switch(_gender)
        {
	        case 0: vungleGender = Demographic.Gender.female; break;
	        case 1: vungleGender = Demographic.Gender.male; break;
        }
		
		demographic.setGender(vungleGender);
	}
	
	public void s3eVungleSetUserAge(int _age)
	{
		Log.v(TAG, "s3eVungleSetUserAge: Age: "+_age+".");
		demographic.setAge(_age);
	}

	public void s3eVungleSetOrientation(int _orientation)
	{
		Log.v(TAG, "s3eVungleSetOrientation: Orientation: "+_orientation+".");

		// Default orientation value in case the parameter is invalid.
		Orientation vungleOrientation = Orientation.autoRotate;

		// 0 selects autoRotate and 1 selects matchVideo. Any other value, for example -1, matches
		// no case and keeps autoRotate.
		switch(_orientation)
		{
			case 0: vungleOrientation = Orientation.autoRotate; break;
			case 1: vungleOrientation = Orientation.matchVideo; break;
		}

		adConfig.setOrientation(vungleOrientation);
	}
	
	public void s3eVungleSetSoundEnabled(boolean _enabled)
	{
		Log.v(TAG, "s3eVungleSetSoundEnabled: Enabled: "+_enabled+".");
		adConfig.setSoundEnabled(_enabled);
	}
	
	public void s3eVungleSetBackButtonImmediatelyEnabled(boolean _enabled)
	{
		Log.v(TAG, "s3eVungleSetBackButtonImmediatelyEnabled: Enabled: "+_enabled+".");
		adConfig.setBackButtonImmediatelyEnabled(_enabled);
	}
	
	public void s3eVungleSetShowClose(boolean _showClose)
	{
		Log.v(TAG, "s3eVungleSetShowClose: Show Close: "+_showClose+".");
		adConfig.setShowClose(_showClose);
	}
	
	public void s3eVungleSetIncentivized(boolean _enabled)
	{
		Log.v(TAG, "s3eVungleSetIncentivized: Enabled: "+_enabled+".");
		adConfig.setIncentivized(_enabled);
	}
	
	public void s3eVungleSetIncentivizedUserId(String _id)
	{
		Log.v(TAG, "s3eVungleSetIncentivizedUserId: User ID: '"+_id+"'.");
		adConfig.setIncentivizedUserId(_id);
	}
	
	public void s3eVungleSetIncentivizedMessageTexts(String _title, String _body, String _close, String _keepWatching)
	{
		Log.v(TAG, "s3eVungleSetIncentivizedMessageTexts: Title: '"+_title+"', body text: '"+_body+"'.");		
		Log.v(TAG, "s3eVungleSetIncentivizedMessageTexts: Close button text: '"+_close+"', keep watching text: '"+_keepWatching+"'.");
		
		// The four texts go to the incentivized cancel dialog settings as given, with no check for
		// null or empty values.
		adConfig.setIncentivizedCancelDialogTitle(_title);
		adConfig.setIncentivizedCancelDialogBodyText(_body);
		adConfig.setIncentivizedCancelDialogCloseButtonText(_close);
		adConfig.setIncentivizedCancelDialogKeepWatchingButtonText(_keepWatching);
	}
	
	/**
	 * Each Safe_ wrapper catches UnsatisfiedLinkError, so an event that arrives before the native
	 * side registers its handler is logged and dropped.
	 */
	private void Safe_VideoViewCallback(boolean _isCompletedView, int _watchedMillis, int _videoLengthMillis)
	{
		try
		{
			Log.v(TAG, "Calling VideoViewCallback...");
			VideoViewCallback(_isCompletedView, _watchedMillis, _videoLengthMillis);
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "No native handlers installed for s3eVungleCallback_VideoView yet.");
		}
	}
	
	private void Safe_AdStartCallback()
	{
		try
		{
			Log.v(TAG, "Calling AdStartCallback...");
			AdStartCallback();
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "No native handlers installed for s3eVungleCallback_AdStart yet.");
		}
	}
	
	private void Safe_AdEndCallback()
	{
		try
		{
			Log.v(TAG, "Calling AdEndCallback...");
			AdEndCallback();
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "No native handlers installed for s3eVungleCallback_AdEnd yet.");
		}
	}
	
	private void Safe_CachedAdAvailableCallback()
	{
		try
		{
			Log.v(TAG, "Calling CachedAdAvailableCallback...");
			CachedAdAvailableCallback();
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "No native handlers installed for s3eVungleCallback_CachedAdAvailable yet.");
		}
	}

	private void Safe_CachedAdUnavailableCallback(String _reason)
	{
		try
		{
			Log.v(TAG, "Calling CachedAdUnavailableCallback...");
			CachedAdUnavailableCallback(_reason);
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "No native handlers installed for s3eVungleCallback_CachedAdUnavailable yet.");
		}
	}

	/**
	 * These are implemented in native code. Calling one before its implementation is registered
	 * raises UnsatisfiedLinkError, which is why they are reached only through the Safe_ wrappers.
	 */
	public native void VideoViewCallback(boolean _isCompletedView, int _watchedMillis, int _videoLengthMillis);
	public native void AdStartCallback();
	public native void AdEndCallback();
	public native void CachedAdAvailableCallback();
	public native void CachedAdUnavailableCallback(String _reason);
}
