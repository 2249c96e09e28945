// Stand-in for the Vungle SDK's ad settings (an ad service is not rebuilt here): it holds the
// settings that playAd shows.
package com.vungle.publisher;

/**
 * The settings change nothing that is played here: VunglePub.playAd only writes them to the log
 * through toString, while the Vungle SDK applies them to the ad it shows.
 */
public class AdConfig
{
    private Orientation mOrientation = Orientation.autoRotate;
    private boolean mSoundEnabled = true;
    private boolean mBackButtonImmediatelyEnabled = false;
    private boolean mShowClose = true;
    private boolean mIncentivized = false;
    private String mIncentivizedUserId = null;
    private String mCancelDialogTitle = null;
    private String mCancelDialogBodyText = null;
    private String mCancelDialogCloseButtonText = null;
    private String mCancelDialogKeepWatchingButtonText = null;

    public void setOrientation(Orientation orientation)
    {
        mOrientation = orientation;
    }

    public void setSoundEnabled(boolean enabled)
    {
        mSoundEnabled = enabled;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled)
    {
        mBackButtonImmediatelyEnabled = enabled;
    }

    public void setShowClose(boolean showClose)
    {
        mShowClose = showClose;
    }

    public void setIncentivized(boolean incentivized)
    {
        mIncentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId)
    {
        mIncentivizedUserId = userId;
    }

    public void setIncentivizedCancelDialogTitle(String title)
    {
        mCancelDialogTitle = title;
    }

    public void setIncentivizedCancelDialogBodyText(String bodyText)
    {
        mCancelDialogBodyText = bodyText;
    }

    public void setIncentivizedCancelDialogCloseButtonText(String closeButtonText)
    {
        mCancelDialogCloseButtonText = closeButtonText;
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String keepWatchingButtonText)
    {
        mCancelDialogKeepWatchingButtonText = keepWatchingButtonText;
    }

    @Override
    public String toString()
    {
        return "orientation=" + mOrientation + ", sound=" + mSoundEnabled
                + ", backButtonImmediately=" + mBackButtonImmediatelyEnabled + ", showClose=" + mShowClose
                + ", incentivized=" + mIncentivized + ", userId='" + mIncentivizedUserId + "'"
                + ", cancelDialog=['" + mCancelDialogTitle + "', '" + mCancelDialogBodyText + "', '"
                + mCancelDialogCloseButtonText + "', '" + mCancelDialogKeepWatchingButtonText + "']";
    }
}
