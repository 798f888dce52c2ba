/*
 * Bridges Java code and a native library: the native declarations are bound through JNI, and the
 * plain static methods wrap the event and callback natives so that the native call is made when
 * MainActivity.runOnGLThread runs a Runnable, not directly by the caller. Lifecycle, touch, back
 * key and text input events, and results of network, account, ad and cloud requests, all take that
 * path, carrying their arguments into native code unchanged. The natives without a wrapper, such
 * as the render calls, screen and ad sizes and the getters, run on whichever thread calls them and
 * return straight from native code. The library implementing the natives has to be loaded before
 * any of them is called, or the JVM throws UnsatisfiedLinkError.
 */
package com.obsavik.util;

import com.obsavik.food.MainActivity;

public class NativeMain 
{
    public static final int	APPLIFT		= 0;
    public static final int STARTAPP	= 1;

    /**
     * InitializeNative and ReleaseNative are normally reached through Initialize and Release
     * below; calling them directly skips runOnGLThread and runs them on the current thread.
     */
    public static native void  		InitializeNative();
    public static native void  		ReleaseNative();
    /**
     * The render entry points have no wrapper here and run directly on whichever thread calls
     * them.
     */
    public static native void  		InitRenderMainNative();
    public static native void  		RenderGameNative();
    public static native void  		OnPauseNative();
    public static native void  		OnResumeNative();

    /**
     * The raw touch natives take a pointer id and coordinates; the OnTouch wrappers below are the
     * queued way to reach them.
     */
    public static native void  		OnTouchBeginNative(int nPointerID, float fX, float fY);
    public static native void  		OnTouchEndNative(int nPointerID, float fX, float fY);
    public static native void  		OnTouchMoveNative(int nPointerID, float fX, float fY);
    public static native void  		OnTouchCancelNative();
    /**
     * From here to IsEnableInternalDebugBuild each call goes into native code synchronously on the
     * caller's thread and, for the getters, returns the native result directly with no queuing.
     */
    public static native String     GetAppStoreURL();
    public static native boolean	IsDebug();
    /**
     * GetPlayerID and GetPlayTime are package-private, so only classes in com.obsavik.util can
     * call them.
     */
    static native int	            GetPlayerID();

    public static native void  		SetScreenResolution(int nWidth, int nHeight);
    public static native void  		SetAdSize(int nWidth, int nHeight);
    public static native String 	ID2String(int nID);
    public static native int    	String2ID(String szID);
    static native int           	GetPlayTime();
    /**
     * nIndex is passed to native code unchecked, so its valid range is decided there.
     */
    public static native String 	GetAdID(int nIndex);
    public static native int        GetAdStartXPos();

    public static native void  		OnBackPressedNative();

    public static native boolean	IsAdsRemoved();

    public static native String     GetLowBatteryWarning();

    public static native boolean    IsEnableInternalDebugBuild();

    /**
     * These two are public natives with no wrapper, so a caller on any thread reaches native code
     * directly, and the byte arrays it passes are the same objects, not copies.
     */
    public static native void		OnReceiveRewardParam(String szRewardType, String szRewardName, int nAmount, int nID, byte[] byData);

    public static native void		OnFetchSelfServerData(boolean bSuccess, byte[] byBuffer);


    /**
     * Initialize and Release only schedule the native work and may return before it has run, so
     * native state set up by InitializeNative cannot be assumed to exist right after Initialize
     * returns.
     */
    public static void Initialize() 
    {
        // Each wrapper from here on builds an anonymous Runnable that captures its arguments and
        // hands it to MainActivity.runOnGLThread; that method decides when and on which thread the
        // native call runs.
        MainActivity.runOnGLThread(new Runnable() 
        {
            public void run() {
                InitializeNative();
            }
        });
    }

    public static void Release()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                ReleaseNative();
            }
        });
    }

    /**
     * OnPause and OnResume capture nothing, so the only difference from calling the natives
     * directly is the thread and timing of the call.
     */
    public static void OnPause()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                OnPauseNative();
            }
        });
    }

    public static void OnResume()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnResumeNative();
            }
        });
    }

    /**
     * The touch wrappers read nPointerID, fX and fY when the Runnable is built. The queued call
     * therefore sees the values from the moment of the event, not later ones. This also holds for
     * the touch-end and touch-move wrappers below.
     */
    public static void OnTouchBegin( int nPointerID, final float fX, final float fY )
    {
        // nPointerID is not declared final and is captured only because it is effectively final;
        // assigning to it anywhere in this method would stop the anonymous class from compiling.
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnTouchBeginNative(nPointerID, fX, fY);
            }
        });
    }

    public static void OnTouchEnd( int nPointerID, final float fX, final float fY )
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnTouchEndNative(nPointerID, fX, fY);
            }
        });
    }

    public static void OnTouchMove( int nPointerID, final float fX, final float fY )
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnTouchMoveNative(nPointerID, fX, fY);
            }
        });
    }

    public static void OnTouchCancel( )
    {
        // Unlike the other touch wrappers, the cancel carries no pointer id or position.
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnTouchCancelNative();
            }
        });
    }

    public static void OnBackPressed()
    {
        // The back key is forwarded with no return value, so this wrapper cannot tell its caller
        // whether native code handled it.
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnBackPressedNative();
            }
        });
    }

    /**
     * OnUserInputNative is package-private while its wrapper is public, so code outside this
     * package reaches it only through the queued path; the same holds for each package-private
     * native below.
     */
    static native void		OnUserInputNative(boolean bResult, String szInput);
    public static void OnUserInput(final boolean bResult, final String szInput)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnUserInputNative(bResult, szInput);
            }
        });
    }

    /**
     * byBuffer is captured by reference, not copied: if the caller changes or reuses the array
     * before the Runnable runs, native code sees the changed contents, and the same applies to the
     * int[] buffers of the image callbacks below.
     */
    static native void	   OnFetchFileCallbackNative(int nErrorCode, byte[] byBuffer, String strUser);
    public static void OnFetchFileCallback(final int nErrorCode, final byte[] byBuffer, final String  strUser)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnFetchFileCallbackNative(nErrorCode, byBuffer, strUser);
            }
        });
    }

    /**
     * AutoSignupCallbackNative, AutoLoginCallbackNative and the search, follow and unfollow
     * natives are public, so code can also call them directly and skip the queue.
     */
    public static native void	   AutoSignupCallbackNative(boolean success, String username, String ObjectID, int nSearchID);
    public static void AutoSignupCallback(final boolean success, final String username, final String ObjectID, final int nSearchID)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                AutoSignupCallbackNative(success, username, ObjectID, nSearchID);
            }
        });
    }

    public static native void	   AutoLoginCallbackNative(int nErrorCode, String username, String ObjectID, int nSearchID);
    /**
     * nErrorCode here is an int, unlike the boolean success of the signup callback, and nSearchID
     * is passed back unchanged alongside it; neither is interpreted in Java.
     */
    public static void AutoLoginCallback(final int nErrorCode, final String username, final String ObjectID, final int nSearchID)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                AutoLoginCallbackNative(nErrorCode, username, ObjectID, nSearchID);
            }
        });
    }

    public static native void	   OnSearchUserCallbackNative(int nError, String szResult);
    public static void OnSearchUserCallback(final int nError, final String szResult)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                OnSearchUserCallbackNative(nError, szResult);
            }
        });
    }

    public static native void	   OnFollowCallbackNative(int nError, String szResult);
    public static void OnFollowCallback(final int nError, final String szResult)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                OnFollowCallbackNative(nError, szResult);
            }
        });
    }

    public static native void	   OnUnFollowCallbackNative(int nError);
    public static void OnUnFollowCallback(final int nError)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                OnUnFollowCallbackNative(nError);
            }
        });
    }

    static native void	   OnPersonaliseAccountCallbackNative(int nError);
    public static void OnPersonaliseAccountCallback(final int nError)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                OnPersonaliseAccountCallbackNative(nError);
            }
        });
    }

    static native void	   OnEnterInviteCodeCallbackNative(int nError, int nUserID);
    public static void OnEnterInviteCodeCallback(final int nError, final int nUserID)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                OnEnterInviteCodeCallbackNative(nError, nUserID);
            }
        });
    }


    static native void	   OnSaveLoginSNSCallbackNative(int nError);
    public static void OnSaveLoginSNSCallback(final int nError)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                OnSaveLoginSNSCallbackNative(nError);
            }
        });
    }


    /**
     * nFunctionIndex travels with the result unchanged, and szResult and szErrorMSG are both
     * forwarded whatever nError is; this method does not choose between them.
     */
    static native void	   OnFetchCloudCodeNative(int nFunctionIndex, int nError, String szResult, String szErrorMSG);
    public static void OnFetchCloudCode(final int nFunctionIndex, final int nError, final String szResult, final String szErrorMSG)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run() {
                OnFetchCloudCodeNative(nFunctionIndex, nError, szResult, szErrorMSG);
            }
        });
    }

    /**
     * Same argument layout as AutoLoginCallback, but the native is package-private, so this
     * wrapper is the only route from outside the package.
     */
    static native void	   OnRestoreAccountLoginCallbackNative(int nError, String username, String ObjectID, int nSearchID);
    public static void OnRestoreAccountLoginCallback(final int nError, final String username, final String ObjectID, final int nSearchID)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnRestoreAccountLoginCallbackNative(nError, username, ObjectID, nSearchID);
            }
        });
    }

    static native void	   OnRestoreAccountViaMailCallbackNative(int nError, String szResult);
    public static void OnRestoreAccountViaMailCallback(final int nError, final String szResult)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnRestoreAccountViaMailCallbackNative(nError, szResult);
            }
        });
    }

    static native void	   OnSendMailCallbackNative(int nError);
    public static void OnSendMailCallback(final int nError)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnSendMailCallbackNative(nError);
            }
        });
    }

    static native void	   OnRestoreAccountViaSNSCallbackNative(int nError, String szResult);
    public static void OnRestoreAccountViaSNSCallback(final int nError, final String szResult)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnRestoreAccountViaSNSCallbackNative(nError, szResult);
            }
        });
    }

	/**
	 * FBDataList and szID are forwarded as single strings and are not parsed in Java.
	 */
	static native void  FacebookLoginCallbackNative(int nErrorCode, String FBDataList);
	public static void FacebookLoginCallback(final int nErrorCode, final String FBDataList)
	{
		MainActivity.runOnGLThread(new Runnable()
		{
			public void run()
			{
                FacebookLoginCallbackNative(nErrorCode, FBDataList);
			}
		});
	}

    static native void FacebookFetchSelfInfoCallbackNative(int nErrorCode, String szID);
    public static void FacebookFetchSelfInfoCallback(final int nErrorCode, final String szID)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                FacebookFetchSelfInfoCallbackNative(nErrorCode, szID);
            }
        });
    }

    /**
     * The cross-promo calls forward only strings, a flag-free notice and a pixel buffer; nothing
     * is downloaded or decoded in Java, only what the caller already obtained is passed on.
     */
    static native void  ClearCrossPromoDataNative();
    public static void ClearCrossPromoData()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                ClearCrossPromoDataNative();
            }
        });
    }

    static native void  OnReceiveCrossPromoInfoNative(String szImgURL, String szPackageName);
    public static void OnReceiveCrossPromoInfo(final String szImageURL, final String szPackageName)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnReceiveCrossPromoInfoNative(szImageURL, szPackageName);
            }
        });
    }

    static native void   OnCrossPromoLoadedNative();
    public static void OnCrossPromoLoaded()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnCrossPromoLoadedNative();
            }
        });
    }

    /**
     * nWidth and nHeight reach native code exactly as given, with no check against nBuffer.length.
     */
    static native void   OnReceiveCrossPromoImageNative(int[] nBuffer, int nWidth, int nHeight);
    public static void OnReceiveCrossPromoImage(final int[] nBuffer, final int nWidth, final int nHeight)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnReceiveCrossPromoImageNative(nBuffer, nWidth, nHeight);
            }
        });
    }
    /**
     * TryFetchNativeAds only signals native code and receives no result itself.
     */
    static native void   TryFetchNativeAdsNative();
    public static void TryFetchNativeAds()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                TryFetchNativeAdsNative();
            }
        });
    }
    /**
     * nAdNetworkID and nAdNetworkIndex are forwarded with the ad's text fields here and again with
     * its texture image in the next callback.
     */
    static native void   OnReceiveNativeAdNative(int nAdNetworkID, int nAdNetworkIndex, String adTitle, String adDesc, String szImgTrackUrl, String szClickTrackURL, String szImgPath);
    public static void OnReceiveNativeAd(final int nAdNetworkID, final int nAdNetworkIndex, final String adTitle, final String adDesc, final String szImgTrackUrl, final String szClickTrackURL, final String szImgPath)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnReceiveNativeAdNative(nAdNetworkID, nAdNetworkIndex, adTitle, adDesc, szImgTrackUrl, szClickTrackURL, szImgPath);
            }
        });
    }
    static native void   OnReceiveNativeAdTextureImageNative(int nAdNetworkID, int nAdNetworkIndex, int[] nBuffer, int nWidth, int nHeight);
    public static void OnReceiveNativeAdTextureImage(final int nAdNetworkID, final int nAdNetworkIndex, final int[] nBuffer, final int nWidth, final int nHeight)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnReceiveNativeAdTextureImageNative(nAdNetworkID, nAdNetworkIndex, nBuffer, nWidth, nHeight);
            }
        });
    }

    static native void WeiboLoginCallbackNative(int nErrorCode, String userID, String userName);
    public static void WeiboLoginCallback(final int nErrorCode, final String userID, final String userName)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                WeiboLoginCallbackNative(nErrorCode, userID, userName);
            }
        });
    }


    /**
     * Each text change is queued separately, so a fast run of edits produces one native call per
     * change, each carrying the text as it was at that moment, since String is immutable.
     */
    static native void	   OnTextChangeCallbackNative(String szText);
    public static void OnTextChangeCallback(final String szText)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnTextChangeCallbackNative(szText);
            }
        });
    }

    static native void   OnAWSGetIdentityNative(String szIdentity);
    public static void OnAWSGetIdentity(final String szIdentity)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAWSGetIdentityNative(szIdentity);
            }
        });
    }

    /**
     * nCode is forwarded with the function name and returned string without any interpretation in
     * Java.
     */
    static native void   OnAWSCallLambdaNative(String szFunctionName, String szString, int nCode);
    public static void OnAWSCallLambda(final String szFunctionName, final String szString, final int nCode)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAWSCallLambdaNative(szFunctionName, szString, nCode);
            }
        });
    }

    static native void   OnAWSDownloadFileFromS3Native(int nResult, int downloadType);
    public static void OnAWSDownloadFileFromS3(final int nResult, final int downloadType)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAWSDownloadFileFromS3Native(nResult, downloadType);
            }
        });
    }

    static native void   OnAWSUploadFileToS3Native(int nResult);
    public static void OnAWSUploadFileToS3(final int nResult)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAWSUploadFileToS3Native(nResult);
            }
        });
    }

    static native void  RollbackGameNative(int nID);
    public static void RollbackGame(final int nID)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                RollbackGameNative(nID);
            }
        });
    }

    /**
     * Fill and no-fill arrive as separate natives keyed by zone id, while the open, close and
     * reward callbacks below carry no arguments.
     */
    static native void   OnAdColonyRequestFilledNative(String szZoneID);
    public static void OnAdColonyRequestFilled(final String szZoneID)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAdColonyRequestFilledNative(szZoneID);
            }
        });
    }

    static native void   OnAdColonyRequestNotFilledNative(String szZoneID);
    public static void OnAdColonyRequestNotFilled(final String szZoneID)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAdColonyRequestNotFilledNative(szZoneID);
            }
        });
    }
    static native void   OnAdColonyAdOpenNative();
    public static void OnAdColonyAdOpen()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAdColonyAdOpenNative();
            }
        });
    }

    static native void   OnAdColonyAdClosedNative();
    public static void OnAdColonyAdClosed()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAdColonyAdClosedNative();
            }
        });
    }

    static native void   OnAdColonyRewardNative();
    public static void OnAdColonyReward()
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnAdColonyRewardNative( );
            }
        });
    }

    /**
     * Only the success flag is passed; the fetched config values themselves do not travel through
     * this callback.
     */
    static native void   OnRemoteConfigValuesFetchedNative(boolean success);
    public static void OnRemoteConfigValuesFetched(final boolean success)
    {
        MainActivity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                OnRemoteConfigValuesFetchedNative( success );
            }
        });
    }
}
