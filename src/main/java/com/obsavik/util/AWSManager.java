/*
 * Bridges native game code to AWS services through one lazily created instance that every public
 * static wrapper forwards to. Initialize builds Cognito credentials, a Lambda invoker proxy and an
 * S3 TransferUtility. CallLambda turns a function name plus a JSON string into a typed parameter
 * object and starts a matching AsyncTask. That task's doInBackground calls the proxy, and its
 * onPostExecute reports the Gson-serialized result, or only an error code, through
 * NativeMain.OnAWSCallLambda. Identity lookup, S3 uploads and downloads report through their own
 * NativeMain callbacks, and downloaded data is read back from two fixed cache files. Initialize
 * must run before the identity, Lambda and transfer paths, since they dereference the fields it
 * sets.
 */
package com.obsavik.util;

import android.os.AsyncTask;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.util.StringUtils;
import com.google.gson.Gson;
import com.obsavik.food.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AWSManager {
	
	////////////////////////////////////////////////////////////////////////////
	//////////////////////////   PUBLIC METHODS   /////////////////////////////// 
	//////////////////////////////////////////////////////////////////////////// 
	
	private static AWSManager sAWSManager = null;
	/**
	 * Creates the single instance on the first call and returns that same object afterwards. The
	 * static wrappers below reach instance state only through here, so every field belongs to this
	 * one object.
	 */
	private static AWSManager GetInstance()
	{
		if (sAWSManager == null)
		{
			sAWSManager = new AWSManager();
		}
		
		return sAWSManager;
	}

	/**
	 * Must run first: it builds the credentials provider, Lambda proxy and transfer utility that
	 * the identity, Lambda and S3 wrappers below dereference, and it seeds the cached id from the
	 * provider's cache.
	 */
	public static void InitializeStatic() { GetInstance().Initialize(); }
	/**
	 * Answers through NativeMain.OnAWSGetIdentity rather than by return value, either at once or
	 * after a background lookup.
	 */
	public static void GetIdentityStatic() { GetInstance().GetIdentity(); }
	/**
	 * True once an identity id is cached, either read from the provider's cache during Initialize
	 * or stored by a finished AWSGetIdentityTask; it never asks the provider itself.
	 */
	public static boolean HasIdentityStatic() { return GetInstance().HasIdentity(); }
	public static String GetCachedIdStatic() { return GetInstance().GetCachedId(); }
	/**
	 * Only parsing and task dispatch happen on the calling thread; the outcome arrives later
	 * through NativeMain.OnAWSCallLambda with the same funcName, except for parse and dispatch
	 * failures, which are reported before this returns.
	 */
	public static void CallLambdaStatic(String funcName, String jsonParams) { GetInstance().CallLambda(funcName, jsonParams); }
	
	/**
	 * downloadType picks the cache file: 0 downloads into dir0 and any other value into dir1.
	 */
	public static void DownloadFileFromS3Static(int gameID, int downloadType) { GetInstance().DownloadFileFromS3(gameID, downloadType); }
	/**
	 * gameID selects the S3 key and is echoed back through OnAWSUploadFileToS3 on success; 0 in
	 * that callback means failure.
	 */
	public static void UploadFileToS3Static(int gameID, byte [] data) { GetInstance().UploadFileToS3(gameID, data); }
	/**
	 * selfDownload true reads dir1 and false reads dir0, so it pairs with a download whose
	 * downloadType was nonzero or zero respectively.
	 */
	public static int GetDownloadFileSizeStatic(boolean selfDownload) {return GetInstance().GetDownloadFileSize(selfDownload); }
	/**
	 * Size data with GetDownloadFileSizeStatic first: a buffer shorter than the file yields 0 and
	 * nothing is copied.
	 */
	public static int GetDownloadFileBytesStatic(byte [] data, boolean selfDownload) {return GetInstance().GetDownloadFileBytes(data, selfDownload); }
	

	////////////////////////////////////////////////////////////////////////////
	///////////////////////////   INITIALIZATION   //////////////////////////// 
	//////////////////////////////////////////////////////////////////////////// 
	
	private void Initialize()
	{
		// Create a CognitoCachingCredentialsProvider object with a pool ID.
		sCredentialsProvider = new CognitoCachingCredentialsProvider(
			    MainActivity.GetActivity(), 
			    "us-east-1:00000000-0000-0000-0000-000000000000",
			    Regions.US_EAST_1);
		
		// Create a LambdaInvokerFactory, to be used to instantiate the Lambda interface proxy.
		sLambdaFactory = new LambdaInvokerFactory(MainActivity.GetActivity(), Regions.US_EAST_1, sCredentialsProvider);
		
		// Create an instance of the Lambda interface proxy
		sLambdaInterface = sLambdaFactory.build(AWSLambdaInterface.class);

			  
		// Create an instance of the S3 client
		final AmazonS3 s3 = new AmazonS3Client(sCredentialsProvider);
            
        // The TransferUtility is the primary class for managing transfer
        sTransferUtility = new TransferUtility(s3, MainActivity.GetActivity());
        
        // Grabs the current id from cache
        sCachedId = sCredentialsProvider.getCachedIdentityId();
	}
	
	/**
	 * Answers at once from the cached id when there is one; otherwise it starts
	 * AWSGetIdentityTask, and the callback then comes later on the UI thread from onPostExecute.
	 */
	private void GetIdentity()
	{
		if (sCachedId != null)
		{
			NativeMain.OnAWSGetIdentity(sCachedId);
		}
		else
		{
			// Each call without a cached id starts its own task, so two calls made before the
			// first lookup finishes both query the provider and both report.
			new AWSGetIdentityTask().execute(); 
		}		
	}
	
	private boolean HasIdentity() { return GetCachedId() != null; }
	private String GetCachedId() { return sCachedId; }
	
	/**
	 * Parses the JSON once, then picks a case by funcName. Each case reads the keys its function
	 * needs, builds a parameter object and starts that function's AsyncTask. Missing or mistyped
	 * keys throw JSONException from getString or getInt before any task starts. A successful
	 * dispatch reports nothing here, because the task reports when it finishes.
	 */
	private void CallLambda(String funcName, String jsonParams)
	{

		HLLog.d("call lambda: "+funcName);
		try
		{
			
			// jsonParams must parse as a JSON object even for getServerTime, which reads no keys;
			// a string that is not a JSON object throws JSONException here and is reported as
			// SERVER_CALL_JSON_ERROR.
			JSONObject jsonObj = new JSONObject(jsonParams);
			
			// Each case string equals the AWSLambdaInterface method its task calls, and that
			// method name is also the invoked Lambda function name.
			switch(funcName)
			{
				case "restaurant_createNewUser":
				{
					String key_name = jsonObj.getString("key_name");
					
					CreateNewUserParam params = new CreateNewUserParam(key_name);
					// funcName is stored on the task so the later OnAWSCallLambda callback names
					// the same function that was requested.
					new CreateNewUserAsyncTask(funcName).execute(params);
				}
				break;
				
				// All thirteen keys are read before anything else happens, so a single missing one
				// aborts both the score update below and the server call.
				case "restaurant_updateSelf":
				{
					int id = jsonObj.getInt("id");
					int coins = jsonObj.getInt("coins");
					int lvl = jsonObj.getInt("lvl");
					int dia = jsonObj.getInt("dia");
					int avatar = jsonObj.getInt("avatar");
					int appeal = jsonObj.getInt("appeal");
					int ads = jsonObj.getInt("ads");
					int d_time = jsonObj.getInt("d_time");
					int hacked = jsonObj.getInt("hacked");
					int p_lang = jsonObj.getInt("p_lang");
					String pname = jsonObj.getString("pname");
					String sname = jsonObj.getString("sname");
					String device_type = jsonObj.getString("device_type");
					
					//Update leaderboard
					GameCenterManager.UpdateScore(coins, appeal);
					
					// Built after the score update, so UpdateScore has already received coins and
					// appeal even if the Lambda call later fails.
					UpdateSelfParam params = new UpdateSelfParam(id, coins, lvl, dia, avatar, appeal, ads, d_time, hacked, p_lang, pname, sname, device_type);
					new UpdateSelfAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_saveAccount":
				{
					int id = jsonObj.getInt("id");
					String username = jsonObj.getString("username");
					String pw = jsonObj.getString("pw");
					
					SaveAccountParam params = new SaveAccountParam(id, username, pw);
					new SaveAccountAsyncTask(funcName).execute(params);
				}
				break;

				case "restaurant_getAccount":
				{
					String username = jsonObj.getString("username");
					String pwHash = jsonObj.getString("pwHash");
					// dl is forwarded unchanged in the parameter object; GetAccountResult carries
					// its own dl field, filled from the response.
					int dl = jsonObj.getInt("dl");
					
					GetAccountParam params = new GetAccountParam(username, pwHash, dl);
					new GetAccountAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_saveFbAccount":
				{
					int id = jsonObj.getInt("id");
					String username = jsonObj.getString("username");
					String fbId = jsonObj.getString("fbId");
					// access_token is copied into the parameter object as given; nothing here
					// checks or refreshes it.
					String access_token = jsonObj.getString("access_token");
					
					SaveFbAccountParam params = new SaveFbAccountParam(id, username, fbId, access_token);
					new SaveFbAccountAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_getFbAccount":
				{
					String username = jsonObj.getString("username");
					String fbId = jsonObj.getString("fbId");
					String access_token = jsonObj.getString("access_token");
					int dl = jsonObj.getInt("dl");
					
					GetFbAccountParam params = new GetFbAccountParam(username, fbId, access_token, dl);
					// Takes the same keys as the save case minus id, plus dl, which is passed
					// through as given.
					new GetFbAccountAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_getAllRankings":
				{
					int id = jsonObj.getInt("id");
					int flag = jsonObj.getInt("flag");
					
					// id and flag go to the function exactly as read; this code gives flag no
					// meaning of its own.
					GetRankingsParam params = new GetRankingsParam(id, flag);

					new GetRankingsAsyncTask(funcName).execute(params);
				}
				break;

				case "restaurant_follow":
				{
					int follower_id = jsonObj.getInt("follower_id");
					int target_id = jsonObj.getInt("target_id");
					
					FollowParam params = new FollowParam(follower_id, target_id);
					new FollowAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_unfollow":
				{
					int follower_id = jsonObj.getInt("follower_id");
					int target_id = jsonObj.getInt("target_id");
					
					UnFollowParam params = new UnFollowParam(follower_id, target_id);
					new UnFollowAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_getFollowing":
				{
					int id = jsonObj.getInt("id");
					
					GetFollowingParam params = new GetFollowingParam(id);
					new GetFollowingAsyncTask(funcName).execute(params);
				}
				break;

				case "restaurant_getFollowers":
				{
					int id = jsonObj.getInt("id");
					
					GetFollowersParam params = new GetFollowersParam(id);
					// The singular task class name still maps to restaurant_getFollowers through
					// its proxy call.
					new GetFollowerAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_getUserInfo":
				{
					// This is the only case using optInt and optString: a missing id becomes 0 and
					// a missing name becomes null, so either key may be left out without raising a
					// JSON error.
					int id = jsonObj.optInt("id", 0);
					String name = jsonObj.optString("name", null);
					
					GetUserInfoParam params = new GetUserInfoParam(id, name);
					new GetUserInfoAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_getThenDeleteTips":
				{
					int target_id = jsonObj.getInt("target_id");
					
					GetThenDeleteTipsParam params = new GetThenDeleteTipsParam(target_id);
					// Uses the same target_id key as restaurant_getTips, but its result's Tip type
					// carries only the two ids.
					new GetThenDeleteTipsAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_giveTip":
				{
					int target_id = jsonObj.getInt("target_id");
					int src_id = jsonObj.getInt("src_id");
					int avatar = jsonObj.getInt("avatar");
					int x_pos = jsonObj.getInt("x_pos");
					int y_pos = jsonObj.getInt("y_pos");
					String name = jsonObj.getString("name");
					
					// Argument order here matches the GiveTipParam constructor, with x_pos and
					// y_pos before name.
					GiveTipParam params = new GiveTipParam(target_id,src_id,avatar,x_pos,y_pos,name);
					new GiveTipAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_getTips":
				{
					int target_id = jsonObj.getInt("target_id");
					
					GetTipsParam params = new GetTipsParam(target_id);
					new GetTipsAsyncTask(funcName).execute(params);
				}
				break;
					
				case "restaurant_enterInvite":
				{
					int target_id = jsonObj.getInt("target_id");
					int src_id = jsonObj.getInt("src_id");
					int avatar = jsonObj.getInt("avatar");
					String pname = jsonObj.getString("pname");
					
					EnterInviteParam params = new EnterInviteParam(target_id, src_id, avatar, pname);
					new EnterInviteAsyncTask(funcName).execute(params);
				}
				break;
				
				case "restaurant_getInvites":
				{
					int target_id = jsonObj.getInt("target_id");
					int free_num = jsonObj.getInt("free_num");
					
					GetInvitesParam params = new GetInvitesParam(target_id, free_num);
					// free_num is forwarded unchanged; this code does not interpret it.
					new GetInvitesAsyncTask(funcName).execute(params);
				}
				break;
				
				case "getServerTime":
				{
					// Executed with no parameter object, matching the proxy method, which takes
					// none.
					new GetServerTimeAsyncTask(funcName).execute();
				}
				break;
				
				case "restaurant_getSupportMail":
				{
					int target_id = jsonObj.getInt("target_id");
					
					GetSupportMailParam params = new GetSupportMailParam(target_id);
					new GetSupportMailAsyncTask(funcName).execute(params);
				}
				break;
					
				case "restaurant_replySupportMail":
				{
					int id = jsonObj.getInt("id");
					int target_id = jsonObj.getInt("target_id");
					
					ReplySupportMailParam params = new ReplySupportMailParam(id, target_id);
					new ReplySupportMailAsyncTask(funcName).execute(params);
				}
				break;
				
				default:
					// Unknown names are reported straight away with ASSERT_FAIL and a null
					// payload; no task starts.
					NativeMain.OnAWSCallLambda(funcName, null, ErrorCodes.ASSERT_FAIL);
					break;
			}
		}
		catch (Exception e)
		{
			// Any failure caught here happens before a task is started, so the callback below is
			// the only report for this call.
			HLLog.e("Error calling lambda: " + e.getLocalizedMessage());
			e.printStackTrace();
			// JSONException means the string was not a JSON object or a required key was missing
			// or of the wrong type. Anything else, for instance an exception from
			// GameCenterManager.UpdateScore, maps to SERVER_CALL_ERROR.
			if (e instanceof JSONException)
			{
				//Error parsing the params
				NativeMain.OnAWSCallLambda(funcName, null, ErrorCodes.SERVER_CALL_JSON_ERROR);
			}
			else
			{
				NativeMain.OnAWSCallLambda(funcName, null, ErrorCodes.SERVER_CALL_ERROR);
			}
		}
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////
	///////////////////////////   PRIVATE METHODS   /////////////////////////// 
	//////////////////////////////////////////////////////////////////////////// 
	static String GetS3KeyFromGameID(int nGameID)
	{
		// Splits the id into three zero-padded decimal groups: 1234567 gives 001/ then 234/ then
		// 567.dat, so the key is 001/234/567.dat. Ids of 1,000,000,000 or more widen the first
		// group, e.g. 2147483647 gives 2147/483/647.dat. Locale.US keeps the digits ASCII whatever
		// the device locale is.
		String szFileName = String.format(Locale.US, "%03d/", nGameID / 1000000);
		// Keeps only the lower six digits, which feed the middle and last groups.
		nGameID %= 1000000;
		szFileName += String.format(Locale.US, "%03d/", nGameID / 1000);
		nGameID %= 1000;
		szFileName += String.format(Locale.US, "%03d.dat", nGameID);
		return szFileName;
	}
	
	/**
	 * Writes data to a temp file and starts an upload to the fixed bucket under the key from
	 * GetS3KeyFromGameID. It reports through OnAWSUploadFileToS3: gameID once the transfer
	 * completes, and 0 for an invalid id, a listener error or any exception while starting.
	 */
	void UploadFileToS3(final int gameID, byte[] data)
	{
		// Ids of zero or below have no key; they fail at once without touching the disk or the
		// network.
		if (gameID <= 0)
		{
			NativeMain.OnAWSUploadFileToS3(0);
		}
		else
		{
			try
			{
				// The temp file is the upload source and is read by the transfer after this method
				// returns, so only the listener may delete it, on completion or error.
				final File file = File.createTempFile("map", "dat");
				// data must be non-null; a null array throws on write and the catch reports 0.
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(data);
				fileOutputStream.close();

				// Initiate the upload
        		String s3Key = GetS3KeyFromGameID(gameID);
        		
				// Returns an observer immediately while the transfer runs in the background; the
				// outcome comes only through the listener attached next.
				TransferObserver transferObserver = sTransferUtility.upload("happyrestaurant", s3Key, file);
	            transferObserver.setTransferListener(new TransferListener() {
					@Override
					public void onError(int id, Exception e) 
					{
						file.delete();
						// The temp file is removed before the failure is reported, and the
						// transfer's id is not passed on.
						NativeMain.OnAWSUploadFileToS3(0);
					}

					@Override
					public void onProgressChanged(int id, long current, long total) 
					{
					}

					@Override
					public void onStateChanged(int id, TransferState state) 
					{
						// Intermediate states such as IN_PROGRESS pass through silently; only
						// COMPLETED deletes the file and reports success.
						if (TransferState.COMPLETED == state)
						{
							file.delete();
							// Reports the caller's gameID, not the listener's transfer id.
							NativeMain.OnAWSUploadFileToS3(gameID);
						}
					}
	            });
			}
			catch (Exception e)
			{
				// Covers temp file creation or write failures and errors raised while starting the
				// transfer, such as a transfer utility that was never initialized.
				NativeMain.OnAWSUploadFileToS3(0);
			}
		}
	}
	
	/**
	 * Downloads the object for gameID into one of two fixed cache files and reports through the
	 * NativeMain download callbacks. The bytes are read later with GetDownloadFileSize and
	 * GetDownloadFileBytes, using the matching selfDownload flag.
	 */
	void DownloadFileFromS3(int gameID, int downloadType)
	{
		// Invalid ids are reported at once through OnAWSDownloadFileFromS3Native with 0, and no
		// transfer is started.
		if (gameID <= 0)
		{
			NativeMain.OnAWSDownloadFileFromS3Native(0, downloadType);
			return;
		}

		String szS3Key = GetS3KeyFromGameID(gameID);
		// Only two slots exist: downloadType 0 maps to dir0, while 1, 2 or any other value all map
		// to dir1, so downloads with different nonzero types share one file.
		int dirIndex = downloadType == 0 ? 0 : 1;
		String fileName = "dir"+dirIndex;
    	// Same directory and names as the readers below; they join with '/' instead of
    	// File.separator, which is the same character on Android.
    	final String filePath = UrlManager.GetCacheDir() + File.separator + fileName;

    	try
		{
			File file = new File(filePath);
		    TransferObserver transferObserver = sTransferUtility.download("happyrestaurant", szS3Key, file);			
			transferObserver.setTransferListener(new TransferListener(){
	
				@Override
				public void onError(int id, Exception e) {
					// Asynchronous errors report through OnAWSDownloadFileFromS3 with 0, while
					// this method's synchronous failures use OnAWSDownloadFileFromS3Native.
					NativeMain.OnAWSDownloadFileFromS3(0, downloadType);
				}
	
				@Override
				public void onProgressChanged(int id, long current, long total) {
					
				}
	
				@Override
				public void onStateChanged(int id, TransferState state) {
					if (TransferState.COMPLETED == state)
					{
						// Success echoes gameID and downloadType so the native side knows which
						// slot to read: downloadType 0 is read back with selfDownload false, any
						// other with true.
						NativeMain.OnAWSDownloadFileFromS3(gameID, downloadType);
					}
				}
	        });
		}
		catch (Exception e)
		{
			// Reached when the file or transfer could not be set up, e.g. if sTransferUtility was
			// never initialized.
			NativeMain.OnAWSDownloadFileFromS3Native(0, downloadType);
		}
	}
	
	/**
	 * Returns the length of dir1 when selfDownload is true and of dir0 otherwise. File.length()
	 * gives 0 for a missing file, so 0 means either no download or an empty one, and the int cast
	 * cannot hold lengths above Integer.MAX_VALUE.
	 */
	int GetDownloadFileSize(boolean selfDownload)
	{
		int dirIndex = selfDownload ? 1 : 0;
		String fileName = "dir"+dirIndex;
    	final String filePath = UrlManager.GetCacheDir() + "/" + fileName;

    	// Stays 0 if the length cannot be read, which callers cannot tell apart from a missing
    	// file.
    	int retval = 0;
    	try
		{
			File file = new File(filePath);
			retval = (int)file.length();
		}
		catch (Exception e)
		{
			HLLog.e("Error getting download file length from " + filePath);
			e.printStackTrace();
		}
    	
    	return retval;
	}
	
	/**
	 * Copies the chosen cache file into out_data and returns how many bytes were copied. It
	 * returns 0 when the file is longer than the buffer, and after a read error it returns the
	 * count copied so far.
	 */
	int GetDownloadFileBytes(byte [] out_data, boolean selfDownload)
	{
		int dirIndex = selfDownload ? 1 : 0;
		String fileName = "dir"+dirIndex;
    	String filePath = UrlManager.GetCacheDir() + "/" + fileName;

    	ByteArrayOutputStream ous = null;
    	InputStream ios = null;
    	try {
    		File file = new File(filePath);
    		// Checked before opening: a buffer too small for the whole file gets nothing. A
    		// missing file has length 0, passes this check, fails to open, and returns 0 from the
    		// catch because ous is still empty.
    		if	(file.length() > out_data.length)
			{
				return 0;
			}
    		
    		// Reads straight into the caller's buffer, each chunk after the one before
    		ous = new ByteArrayOutputStream();
    		ios = new FileInputStream(file);
    		int read = 0;
    		// Each read fills out_data from offset ous.size() with at most the remaining room. The
    		// loop ends on -1 at end of file, or on 0 once the buffer is full. Example: a 10-byte
    		// file and a 16-byte buffer read 10 bytes at offset 0, then read(out_data, 10, 6)
    		// returns -1 and the method returns 10.
    		while ((read = ios.read(out_data, ous.size(), out_data.length - ous.size())) > 0) 
    		{
    			// Appending the same bytes to ous is what advances ous.size(), the offset and
    			// running count for the next read; out_data itself is not changed by this write.
    			ous.write(out_data, ous.size(), read);
    		}
    		
    		// Equals the total number of bytes read, since ous received every chunk exactly once.
    		return ous.toByteArray().length;
		}
    	catch (Exception e)
		{
		 	// Partial count: bytes already placed in out_data before the failure stay there, and
		 	// the caller learns how many are valid.
		 	return ous != null ? ous.toByteArray().length : 0;
		}
    	finally 
    	{
    		// Each stream is closed in its own try, so a failure closing one still lets the other
    		// close.
    		try {
    			if (ous != null) 
    				ous.close();
    		} catch (IOException e) {}
    		try {
    			if (ios != null) 
    				ios.close();
    		} catch (IOException e) {}
    		}
     	}
	
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////   HANDLE ERRORS   ///////////////////////////// 
	//////////////////////////////////////////////////////////////////////////// 
	public int getErrorCode(Exception e) {
		//default code
		int code = ErrorCodes.SERVER_CALL_ERROR;
		try {
			// Unwraps a Lambda failure in two stages: getDetails() is parsed as JSON, then its
			// errorMessage string is parsed again as JSON, and that object's code field becomes
			// the result. Example: details {"errorMessage":"{\"code\":7}"} give 7. Other exception
			// types, a missing errorMessage, or text that does not parse keep SERVER_CALL_ERROR.
			if (e instanceof LambdaFunctionException) {
				LambdaFunctionException lambdaError = (LambdaFunctionException) e;
				String details = lambdaError.getDetails();
				JSONObject json = new JSONObject(details);
				String errorMessage = json.optString("errorMessage", null);
				if (errorMessage != null) {
					JSONObject jsonError = new JSONObject(errorMessage);
					// An errorMessage that parses as JSON but has no code field yields
					// SERVER_CALL_JSON_ERROR instead.
					code = jsonError.optInt("code", ErrorCodes.SERVER_CALL_JSON_ERROR);
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			// Returning from finally makes the method always return code; anything thrown in the
			// try, even beyond Exception, is dropped here.
			return code;
		}
	}

	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   HELPER INSTANCES   ///////////////////////////// 
	//////////////////////////////////////////////////////////////////////////// 
	
	private CognitoCachingCredentialsProvider sCredentialsProvider;
	/**
	 * Only used to build the proxy during Initialize.
	 */
	private LambdaInvokerFactory sLambdaFactory;
	/**
	 * Proxy whose methods each invoke the Lambda function of the same name; every task's
	 * doInBackground calls it off the UI thread.
	 */
	private AWSLambdaInterface sLambdaInterface;
	/**
	 * Queues the S3 uploads and downloads started above; their listeners report back after the
	 * starting method has returned.
	 */
	private TransferUtility sTransferUtility;
	/**
	 * Null until an identity is known. Initialize writes it from the provider cache, and
	 * AWSGetIdentityTask writes it on the UI thread. GetIdentity and HasIdentity read it.
	 */
	private String sCachedId; 

	
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////   HELPER TASKS CLASSES   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
    private class AWSGetIdentityTask extends AsyncTask<Void, Void, String> {
    	/**
    	 * getIdentityId may contact the identity service, which is why it runs in the background;
    	 * any exception leaves id null.
    	 */
    	@Override
    	protected String doInBackground(Void... unusedParams)
    	{
    		String id = null;
    		try
    		{
    			id = sCredentialsProvider.getIdentityId();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		return id;
    	}
    	
    	@Override
    	protected void onPostExecute(String id) 
    	{
    		// A null id from a failed lookup is stored too, so HasIdentity stays false and the
    		// next GetIdentity starts another lookup.
    		sCachedId = id;
    		NativeMain.OnAWSGetIdentity(sCachedId);
    	}
    	
    	@Override
    	protected void onCancelled() 
    	{
    		// Called instead of onPostExecute when the task is cancelled; it reports null and
    		// leaves the cached id as it was.
    		NativeMain.OnAWSGetIdentity(null);
    	}
    }
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   SUPPORT MAIL CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////	
	public class ReplySupportMailAsyncTask extends AsyncTask<ReplySupportMailParam, Void, ReplySupportMailResult> 
	{
		/**
		 * Echoed as the first argument of OnAWSCallLambda so the native side knows which call
		 * finished.
		 */
		public final String funcName;
		
		public ReplySupportMailAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Runs on a background thread, where the proxy call blocks until the Lambda responds. A
		 * thrown exception is turned into an otherwise empty result holding only the code from
		 * getErrorCode, so the catch path always hands onPostExecute a result object.
		 */
		protected ReplySupportMailResult doInBackground(ReplySupportMailParam... params) 
		{
		    final ReplySupportMailParam newParam = params[0];
		    ReplySupportMailResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_replySupportMail(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new ReplySupportMailResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		    	
		/**
		 * Runs on the UI thread. A code of 0 means the function set none and counts as success,
		 * reported as ErrorCodes.OK. On success the whole result, code field included, is
		 * serialized with Gson as the payload; otherwise the payload is null.
		 */
		protected void onPostExecute(ReplySupportMailResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}		
	}
	
	/**
	 * Field names become the request's JSON keys when the invoker serializes this object, so
	 * renaming a field changes what the function receives.
	 */
	public class ReplySupportMailParam
	{
		int id;
		int target_id;
		
		public ReplySupportMailParam(int id_, int target_id_)
		{
			this.id = id_;
			this.target_id = target_id_;
		}
	}
	
	/**
	 * Filled from the function's JSON response by field name; id and sTime reach native code only
	 * inside the serialized payload.
	 */
	public class ReplySupportMailResult extends DefaultResult
	{
		int id;
		float sTime;
	}
	
	/**
	 * Same flow as ReplySupportMailAsyncTask, calling restaurant_getSupportMail with only
	 * target_id.
	 */
	public class GetSupportMailAsyncTask extends AsyncTask<GetSupportMailParam, Void, GetSupportMailResult> 
	{
		public final String funcName;
		
		public GetSupportMailAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Any exception becomes an empty GetSupportMailResult whose mail stays null and whose code
		 * comes from getErrorCode.
		 */
		protected GetSupportMailResult doInBackground(GetSupportMailParam... params) 
		{
		    final GetSupportMailParam newParam = params[0];
		    GetSupportMailResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_getSupportMail(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetSupportMailResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		/**
		 * The success payload nests the mail object under the key mail, as the field is named.
		 */
		protected void onPostExecute(GetSupportMailResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	public class GetSupportMailParam
	{
		int target_id;
		
		public GetSupportMailParam(int target_id_)
		{
			this.target_id = target_id_;
		}
	}
	
	/**
	 * Holds a single Mail rather than an array; mail stays null when the response omits it.
	 */
	public class GetSupportMailResult extends DefaultResult
	{		
		/**
		 * Gson fills these fields by name from the response's mail object, so each name must match
		 * its key.
		 */
		class Mail
		{
			int id;
			int coins;
			int diamonds;
			int reset;
			int replied;
			int sent;
			int target_id;
			int transfer;
		}
		
		Mail mail;
		float sTime;
	}
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   SERVER TIME CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////	
	public class GetServerTimeAsyncTask extends AsyncTask<Void, Void, GetServerTimeResult> 
	{
		/**
		 * Passed to OnAWSCallLambda as given, which here is always getServerTime from CallLambda.
		 */
		public final String funcName;
		
		public GetServerTimeAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Ignores its arguments, because the proxy method takes no parameter.
		 */
		protected GetServerTimeResult doInBackground(Void...unusedParams) 
		{
		    GetServerTimeResult result = null;
		    try
		    {
		    	result = sLambdaInterface.getServerTime();
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetServerTimeResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		/**
		 * On success the payload is just code and sTime, the only fields of GetServerTimeResult.
		 */
		protected void onPostExecute(GetServerTimeResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	/**
	 * Only the inherited code plus sTime, taken from the response as sent.
	 */
	public class GetServerTimeResult extends DefaultResult
	{		
		float sTime;
	}
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   INVITES CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////	
	public class GetInvitesAsyncTask extends AsyncTask<GetInvitesParam, Void, GetInvitesResult> 
	{
		public final String funcName;
		
		public GetInvitesAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow as the other tasks, calling restaurant_getInvites with target_id and free_num.
		 */
		protected GetInvitesResult doInBackground(GetInvitesParam... params) 
		{
		    final GetInvitesParam newParam = params[0];
		    GetInvitesResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_getInvites(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetInvitesResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		/**
		 * Invites reach native code only inside the serialized payload; this class does not
		 * inspect them.
		 */
		protected void onPostExecute(GetInvitesResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	public class GetInvitesParam
	{
		int target_id;
		int free_num;
		
		public GetInvitesParam(int target_id_, int free_num_)
		{
			this.target_id = target_id_;
			this.free_num = free_num_;
		}
	}
	
	/**
	 * Gson leaves invites null rather than empty when the response has no invites key.
	 */
	public class GetInvitesResult extends DefaultResult
	{	
		/**
		 * Same four fields as EnterInviteParam, so an invite read back mirrors what
		 * restaurant_enterInvite sent.
		 */
		class Invite
		{
			int target_id;
			int src_id;
			int avatar;
			String pname;
		}
		
		Invite[] invites;
		float sTime;
	}
	
	public class EnterInviteAsyncTask extends AsyncTask<EnterInviteParam, Void, EnterInviteResult> 
	{
		public final String funcName;
		
		public EnterInviteAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Calls restaurant_enterInvite once per execution; a failure is not retried here, only
		 * reported as a code.
		 */
		protected EnterInviteResult doInBackground(EnterInviteParam... params) 
		{
		    final EnterInviteParam newParam = params[0];
		    EnterInviteResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_enterInvite(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new EnterInviteResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(EnterInviteResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	/**
	 * Carries the sender's src_id, avatar and pname along with target_id.
	 */
	public class EnterInviteParam
	{
		int target_id;
		int src_id;
		int avatar;
		String pname;
		
		public EnterInviteParam(int target_id_, int src_id_, int avatar_, String pname_)
		{
			this.target_id = target_id_;
			this.src_id = src_id_;
			this.avatar = avatar_;
			this.pname = pname_;
		}
	}
	
	/**
	 * The response echoes a target_id alongside sTime.
	 */
	public class EnterInviteResult extends DefaultResult
	{		
		int target_id;
		float sTime;
	}
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   TIPS CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////	
	public class GetTipsAsyncTask extends AsyncTask<GetTipsParam, Void, GetTipsResult> 
	{
		public final String funcName;
		
		public GetTipsAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_getTips with only target_id.
		 */
		protected GetTipsResult doInBackground(GetTipsParam... params) 
		{
		    final GetTipsParam newParam = params[0];
		    GetTipsResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_getTips(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetTipsResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(GetTipsResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	public class GetTipsParam
	{
		int target_id;
		
		public GetTipsParam(int target_id_)
		{
			this.target_id = target_id_;
		}
	}
	
	/**
	 * Tips come back as an array that Gson leaves null when the response has no tips key.
	 */
	public class GetTipsResult extends DefaultResult
	{		
		/**
		 * This Tip includes x_pos and y_pos; the Tip in GetThenDeleteTipsResult has only the two
		 * ids.
		 */
		class Tip
		{
			int target_id;
			int src_id;
			int x_pos;
			int y_pos;
		}
		
		Tip[] tips;
		float sTime;
	}

	public class GiveTipAsyncTask extends AsyncTask<GiveTipParam, Void, GiveTipResult> 
	{
		public final String funcName;
		
		public GiveTipAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_giveTip with the full GiveTipParam.
		 */
		protected GiveTipResult doInBackground(GiveTipParam... params) 
		{
		    final GiveTipParam newParam = params[0];
		    GiveTipResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_giveTip(newParam);
		    }
	        catch (Exception e)
	        {
	        	// Only this task prints the stack trace before turning the exception into a code.
	        	e.printStackTrace();
	        	int code = getErrorCode(e);
	        	result = new GiveTipResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(GiveTipResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	/**
	 * Field order differs from the constructor: the constructor takes x_pos and y_pos before name,
	 * matching the call in CallLambda.
	 */
	public class GiveTipParam
	{
		int target_id;
		int src_id;
		int avatar;
		String name;
		int x_pos;
		int y_pos;
		
		public GiveTipParam(int target_id_, int src_id_, int avatar_, int x_pos_, int y_pos_, String name_)
		{
			this.target_id = target_id_;
			this.src_id = src_id_;
			this.avatar = avatar_;
			this.name = name_;
			this.x_pos = x_pos_;
			this.y_pos = y_pos_;
		}
	}
	
	/**
	 * Only code and sTime come back; a successful payload carries no tip data.
	 */
	public class GiveTipResult extends DefaultResult
	{		
		float sTime;
	}
	
	public class GetThenDeleteTipsAsyncTask extends AsyncTask<GetThenDeleteTipsParam, Void, GetThenDeleteTipsResult> 
	{
		public final String funcName;
		
		public GetThenDeleteTipsAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_getThenDeleteTips with only target_id.
		 */
		protected GetThenDeleteTipsResult doInBackground(GetThenDeleteTipsParam... params) 
		{
		    final GetThenDeleteTipsParam newParam = params[0];
		    GetThenDeleteTipsResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_getThenDeleteTips(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetThenDeleteTipsResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(GetThenDeleteTipsResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	public class GetThenDeleteTipsParam
	{
		int target_id;
		
		public GetThenDeleteTipsParam(int target_id_)
		{
			this.target_id = target_id_;
		}
	}
	
	/**
	 * Same tips and sTime keys as GetTipsResult, but each Tip holds only target_id and src_id.
	 */
	public class GetThenDeleteTipsResult extends DefaultResult
	{		
		class Tip
		{
			int target_id;
			int src_id;
		}
		
		Tip[] tips;
		float sTime;
	}

	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   USER INFO CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////	
	public class GetUserInfoAsyncTask extends AsyncTask<GetUserInfoParam, Void, GetUserInfoResult> 
	{
		public final String funcName;
		
		public GetUserInfoAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_getUserInfo; id may be 0 and name may be null, as
		 * CallLambda defaults them.
		 */
		protected GetUserInfoResult doInBackground(GetUserInfoParam... params) 
		{
		    final GetUserInfoParam newParam = params[0];
		    GetUserInfoResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_getUserInfo(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetUserInfoResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(GetUserInfoResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	/**
	 * Either field may be unset: CallLambda defaults id to 0 and name to null when their keys are
	 * missing.
	 */
	public class GetUserInfoParam
	{		
		int id;
		String name;
		
		public GetUserInfoParam(int id_, String name_)
		{
			this.id = id_;
			this.name = name_;
		}
	}
	
	/**
	 * users is an array, so any number of matches can come back from one lookup.
	 */
	public class GetUserInfoResult extends DefaultResult
	{		
		class User
		{
			int id;
			int lvl;
			int avatar;
			String pname;
		}
		
		User[] users;
		float sTime;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   RELATION CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////	
	public class GetFollowerAsyncTask extends AsyncTask<GetFollowersParam, Void, GetFollowersResult> 
	{
		public final String funcName;
		
		public GetFollowerAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_getFollowers with a single id.
		 */
		protected GetFollowersResult doInBackground(GetFollowersParam... params) 
		{
		    final GetFollowersParam newParam = params[0];
		    GetFollowersResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_getFollowers(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetFollowersResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(GetFollowersResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	public class GetFollowersParam
	{
		int id;
		
		public GetFollowersParam(int id_)
		{
			this.id = id_;
		}
	}
	
	/**
	 * The nested Follower fields match the nested types of GetFollowingResult and
	 * GetUserInfoResult field for field.
	 */
	public class GetFollowersResult extends DefaultResult
	{		
		class Follower
		{
			int id;
			int lvl;
			int avatar;
			String pname;
		}
		
		Follower[] followers;
		float sTime;
	}

	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   RELATION CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////	
	public class GetFollowingAsyncTask extends AsyncTask<GetFollowingParam, Void, GetFollowingResult> 
	{
		public final String funcName;
		
		public GetFollowingAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_getFollowing with a single id.
		 */
		protected GetFollowingResult doInBackground(GetFollowingParam... params) 
		{
		    final GetFollowingParam newParam = params[0];
		    GetFollowingResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_getFollowing(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetFollowingResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(GetFollowingResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	public class GetFollowingParam
	{
		int id;
		
		public GetFollowingParam(int id_)
		{
			this.id = id_;
		}
	}
	
	/**
	 * The array is named following, the key Gson expects in the response.
	 */
	public class GetFollowingResult extends DefaultResult
	{		
		class Following
		{
			int id;
			int lvl;
			int avatar;
			String pname;
		}
		
		Following[] following;
		float sTime;
	}
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   RELATION CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	public class UnFollowAsyncTask extends AsyncTask<UnFollowParam, Void, UnFollowResult> 
	{
		public final String funcName;
		
		public UnFollowAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_unfollow with both ids from CallLambda.
		 */
		protected UnFollowResult doInBackground(UnFollowParam... params) 
		{
		    final UnFollowParam newParam = params[0];
		    UnFollowResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_unfollow(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new UnFollowResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(UnFollowResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	public class UnFollowParam
	{
		int follower_id;
		int target_id;
		
		public UnFollowParam(int follower_id_, int target_id_)
		{
			this.follower_id = follower_id_;
			this.target_id = target_id_;
		}
	}
	
	/**
	 * The response returns a target_id along with sTime, unlike restaurant_follow, which returns a
	 * Target object.
	 */
	public class UnFollowResult extends DefaultResult
	{
		int target_id;
		float sTime;
	}
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   RELATION CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	public class FollowAsyncTask extends AsyncTask<FollowParam, Void, FollowResult> 
	{
		public final String funcName;
		
		public FollowAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_follow with follower_id and target_id.
		 */
		protected FollowResult doInBackground(FollowParam... params) 
		{
		    final FollowParam newParam = params[0];
		    FollowResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_follow(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new FollowResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		
		protected void onPostExecute(FollowResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	public class FollowParam
	{
		int follower_id;
		int target_id;
		
		public FollowParam(int follower_id_, int target_id_)
		{
			this.follower_id = follower_id_;
			this.target_id = target_id_;
		}
	}
	
	/**
	 * Carries one Target object, not an array, filled from the response's target key.
	 */
	public class FollowResult extends DefaultResult
	{		
		class Target
		{
			int id;
			int lvl;
			int avatar;
			String pname;
		}
		
		Target target;
		float sTime;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   RANKINGS CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////	
	public class GetRankingsAsyncTask extends AsyncTask<GetRankingsParam, Void, GetRankingsResult> 
	{
		public final String funcName;
		
		public GetRankingsAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_getAllRankings with id and flag.
		 */
		protected GetRankingsResult doInBackground(GetRankingsParam... params) 
		{
		    final GetRankingsParam newParam = params[0];
		    GetRankingsResult result = null;
		    
		    try
		    {
		    	result = sLambdaInterface.restaurant_getAllRankings(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetRankingsResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		    	
		protected void onPostExecute(GetRankingsResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}		
	}
	
	public class GetRankingsParam
	{
		int id;
		int flag;
		
		public GetRankingsParam(int id_, int flag_)
		{
			this.id = id_;
			this.flag = flag_;
		}
	}
	
	/**
	 * This is the only result without an sTime field; it carries two ranking arrays plus four
	 * counts, all passed through unread.
	 */
	public class GetRankingsResult extends DefaultResult
	{		
		/**
		 * CoinRank and AppealRank differ only in coins versus appeal.
		 */
		class CoinRank
		{
			int id;
			int coins;
			int lvl;
			int avatar;
			String pname;
		}
		
		class AppealRank
		{
			int id;
			int appeal;
			int lvl;
			int avatar;
			String pname;
		}

		int coin_scan_count;
		int appeal_scan_count;
		int coin_count;
		int appeal_count;
		CoinRank[] coin_ranks; 
		AppealRank[] appeal_ranks; 
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////////////   FB ACCOUNT CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	public class GetFbAccountAsyncTask extends AsyncTask<GetFbAccountParam, Void, GetFbAccountResult> 
	{
		public final String funcName;
		
		public GetFbAccountAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_getFbAccount with username, fbId, access_token and dl.
		 */
		protected GetFbAccountResult doInBackground(GetFbAccountParam... params) 
		{
		    final GetFbAccountParam newParam = params[0];
		    GetFbAccountResult result = null;
		    
		    try
		    {
		    	result = sLambdaInterface.restaurant_getFbAccount(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetFbAccountResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		    	
		protected void onPostExecute(GetFbAccountResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}		
	}
	
	public class GetFbAccountParam
	{		
		String username;
		String fbId;
		String access_token;
		int dl;

		public GetFbAccountParam(String username_, String fbId_, String access_token_, int dl_)
		{
			this.username = username_;
			this.fbId = fbId_;
			this.access_token = access_token_;
			this.dl = dl_;
		}
	}
	
	/**
	 * Same shape as GetAccountResult: id, dl and sTime.
	 */
	public class GetFbAccountResult extends DefaultResult
	{		
		int id;
		int dl;
		float sTime;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////   BACKEND ACCOUNT CLASS   //////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	public class GetAccountAsyncTask extends AsyncTask<GetAccountParam, Void, GetAccountResult> 
	{
		public final String funcName;
		
		public GetAccountAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_getAccount with username, pwHash and dl.
		 */
		protected GetAccountResult doInBackground(GetAccountParam... params) 
		{
		    final GetAccountParam newParam = params[0];
		    GetAccountResult result = null;
		    
		    try
		    {
		    	result = sLambdaInterface.restaurant_getAccount(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new GetAccountResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		    	
		protected void onPostExecute(GetAccountResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}		
	}
	
	/**
	 * pwHash is sent exactly as read from the JSON; nothing in this class hashes it.
	 */
	public class GetAccountParam
	{		
		String username;
		String pwHash;
		int dl;
		
		public GetAccountParam(String username_, String pwHash_, int dl_)
		{
			this.username = username_;
			this.pwHash = pwHash_;
			this.dl = dl_;
		}
	}
	
	public class GetAccountResult extends DefaultResult
	{		
		int id;
		int dl;
		float sTime;
	}
	
	

	////////////////////////////////////////////////////////////////////////////
	////////////////////////   SAVE FB ACCOUNT CLASS   ////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	public class SaveFbAccountAsyncTask extends AsyncTask<SaveFbAccountParam, Void, SaveFbAccountResult> 
	{
		public final String funcName;
		
		public SaveFbAccountAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_saveFbAccount with id, username, fbId and access_token.
		 */
		protected SaveFbAccountResult doInBackground(SaveFbAccountParam... params) 
		{
		    final SaveFbAccountParam newParam = params[0];
		    SaveFbAccountResult result = null;
		    
		    try
		    {
		    	result = sLambdaInterface.restaurant_saveFbAccount(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new SaveFbAccountResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		    	
		protected void onPostExecute(SaveFbAccountResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}
		
	}
	
	public class SaveFbAccountParam
	{		
		int id;
		String username;
		String fbId;
		String access_token;
		
		/**
		 * The last argument is named fb_access_token_ but fills access_token, the key CallLambda
		 * read.
		 */
		public SaveFbAccountParam(int id_, String username_, String fbId_, String fb_access_token_)
		{
			this.id = id_;
			
			this.username = username_;
			this.fbId = fbId_;
			this.access_token = fb_access_token_;
		}
	}
	
	public class SaveFbAccountResult extends DefaultResult
	{		
		float sTime;
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////   SAVE ACCOUNT CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	public class SaveAccountAsyncTask extends AsyncTask<SaveAccountParam, Void, SaveAccountResult> 
	{
		public final String funcName;
		
		public SaveAccountAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_saveAccount with id, username and pw.
		 */
		protected SaveAccountResult doInBackground(SaveAccountParam... params) 
		{
		    final SaveAccountParam newParam = params[0];
		    SaveAccountResult result = null;
		    
		    try
		    {
		    	result = sLambdaInterface.restaurant_saveAccount(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new SaveAccountResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		    	
		protected void onPostExecute(SaveAccountResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}
		
	}
	
	public class SaveAccountParam
	{		
		int id;
		String username;
		String pw;
		
		public SaveAccountParam(int id_, String username_, String pw_)
		{
			this.id = id_;
			
			this.username = username_;
			this.pw = pw_;
		}
	}
	
	/**
	 * Besides sTime the response returns a salt string, which reaches native code inside the
	 * payload.
	 */
	public class SaveAccountResult extends DefaultResult
	{		
		float sTime;
		String salt;
	}
	
	
	
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////   UPDATE SELF CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	
	public class UpdateSelfAsyncTask extends AsyncTask<UpdateSelfParam, Void, UpdateSelfResult> 
	{
		public final String funcName;
		
		public UpdateSelfAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_updateSelf; it runs after the score update already done in
		 * CallLambda.
		 */
		protected UpdateSelfResult doInBackground(UpdateSelfParam... params) 
		{
			final UpdateSelfParam newParam = params[0];
			UpdateSelfResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_updateSelf(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new UpdateSelfResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		    	
		protected void onPostExecute(UpdateSelfResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}	
	}
	
	/**
	 * Thirteen fields, in the same order as the constructor arguments and the keys read in
	 * CallLambda.
	 */
	public class UpdateSelfParam
	{
		int id;
		int coins;
		int lvl;
		int dia;
		int avatar;
		int appeal;
		int ads;
		int d_time;
		int hacked;
		int p_lang;
		String pname;
		String sname;
		String device_type;
		
		public UpdateSelfParam(int id_, int coins_, int lvl_, int dia_, int avatar_, int appeal_, int ads_, int d_time_, int hacked_, int p_lang_, String pname_, String sname_, String device_type_)
		{
			this.id = id_;
			this.coins = coins_;
			this.lvl = lvl_;
			this.dia = dia_;
			this.avatar = avatar_;
			this.appeal = appeal_;
			this.ads = ads_;
			this.d_time = d_time_;
			this.hacked = hacked_;
			this.p_lang = p_lang_;
			this.pname = pname_;
			this.sname = sname_;
			this.device_type = device_type_;
		}
	}
	
	public class UpdateSelfResult extends DefaultResult
	{
		float sTime;
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////   CREATE USER CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	public class CreateNewUserAsyncTask extends AsyncTask<CreateNewUserParam, Void, CreateNewUserResult> 
	{
		public final String funcName;
		
		public CreateNewUserAsyncTask(String funcName_)
		{
			funcName = funcName_;
		}
		
		/**
		 * Same flow, calling restaurant_createNewUser with key_name alone.
		 */
		protected CreateNewUserResult doInBackground(CreateNewUserParam... params) 
		{
			final CreateNewUserParam newParam = params[0];
			CreateNewUserResult result = null;
		    try
		    {
		    	result = sLambdaInterface.restaurant_createNewUser(newParam);
		    }
	        catch (Exception e)
	        {
	        	int code = getErrorCode(e);
	        	result = new CreateNewUserResult();
	            result.setCode(code);
	        }
			
			return result;
		}
		    	
		protected void onPostExecute(CreateNewUserResult result) 
		{
	        String b = null;
	        int code = result.code == 0 ? ErrorCodes.OK : result.code;
	        
	        if (code == ErrorCodes.OK)
	        {
	        	Gson gson = new Gson();	        
	            b = new String(gson.toJson(result).getBytes(StringUtils.UTF8));
	        }
	        
	        NativeMain.OnAWSCallLambda(funcName, b, code);
		}
	}
	
	public class CreateNewUserParam
	{
		String key_name;
		
		public CreateNewUserParam(String key_name_)
		{
			this.key_name = key_name_;
		}
	}
	
	/**
	 * The new id comes back from the response alongside sTime.
	 */
	public class CreateNewUserResult extends DefaultResult
	{
		int id;
		float sTime;
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////   DEFAULT RESULT CLASS   ///////////////////////////// 
	////////////////////////////////////////////////////////////////////////////
	public class DefaultResult
	{
		/**
		 * Stays 0 unless the response or setCode sets it, and every onPostExecute treats 0 as
		 * ErrorCodes.OK.
		 */
		int code;
		/**
		 * Called only on the error path in doInBackground; successful results take code from the
		 * response.
		 */
		public void setCode(int code_) { this.code = code_; }
		public int getCode() { return this.code; }
	}
	
 	/////////////////////////////////////////////////////////////////////////
	/////////////////////////   LAMBDA INTERFACE   /////////////////////////// 
 	/////////////////////////////////////////////////////////////////////////
	
	/**
	  * Interface proxied by the LambdaInvokerFactory; each method invokes the
	  * Lambda function of the same name.
	  */
	public interface AWSLambdaInterface
	{
		/**
		 * Every method here runs on a background thread inside a task, and the invoker blocks
		 * until the function responds.
		 */
		@LambdaFunction
	    public GetSupportMailResult restaurant_getSupportMail(GetSupportMailParam newParam);
		
		@LambdaFunction
		public ReplySupportMailResult restaurant_replySupportMail(ReplySupportMailParam newParam);
		
		/**
		 * Takes no parameter, so nothing from CallLambda's JSON reaches this function.
		 */
		@LambdaFunction
	    public GetServerTimeResult getServerTime();
		
		@LambdaFunction
	    public GetInvitesResult restaurant_getInvites(GetInvitesParam newParam);
		
		@LambdaFunction
	    public EnterInviteResult restaurant_enterInvite(EnterInviteParam newParam);
		
		@LambdaFunction
	    public GetTipsResult restaurant_getTips(GetTipsParam newParam);
		
		@LambdaFunction
	    public GiveTipResult restaurant_giveTip(GiveTipParam newParam);
		
		@LambdaFunction
	    public GetThenDeleteTipsResult restaurant_getThenDeleteTips(GetThenDeleteTipsParam newParam);
		
		@LambdaFunction
	    public GetUserInfoResult restaurant_getUserInfo(GetUserInfoParam newParam);
		
		@LambdaFunction
	    public GetFollowersResult restaurant_getFollowers(GetFollowersParam newParam);
		
		@LambdaFunction
	    public GetFollowingResult restaurant_getFollowing(GetFollowingParam newParam);
		
		@LambdaFunction
	    public UnFollowResult restaurant_unfollow(UnFollowParam newParam);
		
		@LambdaFunction
	    public FollowResult restaurant_follow(FollowParam newParam);
		
		/**
		 * Its task class is GetRankingsAsyncTask, but the function name comes from this method
		 * name.
		 */
		@LambdaFunction
	    public GetRankingsResult restaurant_getAllRankings(GetRankingsParam newParam);
	    
	    @LambdaFunction
	    public GetFbAccountResult restaurant_getFbAccount(GetFbAccountParam newParam);
	    
	    @LambdaFunction
	    public GetAccountResult restaurant_getAccount(GetAccountParam newParam);
	    
	    @LambdaFunction
	    public SaveFbAccountResult restaurant_saveFbAccount(SaveFbAccountParam newParam);
	    
	    @LambdaFunction
	    public SaveAccountResult restaurant_saveAccount(SaveAccountParam newParam);
		
	    @LambdaFunction
	    public UpdateSelfResult restaurant_updateSelf(UpdateSelfParam newParam);
	    
		/**
		 * A failing function reaches the calling task as an exception, which getErrorCode maps to
		 * a code.
		 */
		@LambdaFunction
	    public CreateNewUserResult restaurant_createNewUser(CreateNewUserParam newParam);
	}
}
