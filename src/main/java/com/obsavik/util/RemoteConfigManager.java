/*
 * Wraps the Remote Config library in a lazily created singleton, with static wrappers for native
 * callers. Initialize must run first: before it, or after it fails, GetValue returns 0 and
 * FetchValues does nothing. A fetch completes asynchronously, activates the new values and reports
 * success or failure to native code.
 */
package com.obsavik.util;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obsavik.food.MainActivity;
import com.obsavik.food.R;

public class RemoteConfigManager {
	private static RemoteConfigManager sInst = null;
	private FirebaseRemoteConfig mFirebase = null;

	private RemoteConfigManager()
	{
	}

	public static RemoteConfigManager GetInstance()
	{
		if(sInst == null) { sInst = new RemoteConfigManager(); }
		return(sInst);
	}

	public static void InitializeStatic()
	{
		RemoteConfigManager.GetInstance().Initialize();
	}

	public static int GetValueStatic(String key)
	{
		return(RemoteConfigManager.GetInstance().GetValue(key));
	}

	public static void FetchValuesStatic()
	{
		RemoteConfigManager.GetInstance().FetchValues();
	}

	void Initialize()
	{
	    try
	    {
			mFirebase = FirebaseRemoteConfig.getInstance();
			// Defaults from the XML resource answer GetValue before any fetch succeeds.
			mFirebase.setDefaults(R.xml.remote_config_values);
		}
		catch(Exception e)
	    {
			HLLog.e("Error init remoteconfigmanager: " + e.getLocalizedMessage());
			e.printStackTrace();
	    }
	}

	int GetValue(String key)
	{
		int result = 0;

		// The long is narrowed to int, so out-of-range values wrap; for example, 4294967297
		// becomes 1.
		if(mFirebase != null) { result = (int)mFirebase.getLong(key); }

		return(result);
	}

	void FetchValues()
	{
		if(mFirebase != null)
		{
			Task<Void> fetchTask = mFirebase.fetch();
			// The listener is tied to the activity, so it is removed if the activity stops before
			// the fetch completes.
			fetchTask.addOnCompleteListener(MainActivity.GetActivity(), new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						// activateFetched returns false when there is nothing new to activate;
						// native code is still told the fetch succeeded.
						boolean updated = mFirebase.activateFetched();
						if(!updated)
						{
							HLLog.d("WARNING - Failed to activate fetched values.");
						}
						NativeMain.OnRemoteConfigValuesFetched(true);
					}
					else {
					    HLLog.d("ERROR - Failed to fetch remote config values because " + task.getException().getLocalizedMessage());
						NativeMain.OnRemoteConfigValuesFetched(false);
					}
				}
			});
		}
	}
}
