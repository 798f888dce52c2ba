/*
 * Exercises AWSManager's static calls and checks each one through the native callback it posts:
 * identity creation and caching, every cloud function with its result and status code, leaderboard
 * submits on a user update, error codes, and save upload and download. Each test starts with no
 * injected Lambda failures and AWSManager initialised again. The await helper polls the main
 * looper until the wanted callback appears, and lambda wraps a single function call with a fresh
 * call record.
 */
package com.obsavik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.google.android.gms.games.Games;
import com.obsavik.food.GameHarness;
import com.obsavik.standin.NativeGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AWSManagerTest extends GameHarness
{
	@Before
	public void initialise()
	{
		// Failures are cleared before InitializeStatic, so setup runs with every function
		// succeeding.
		LambdaInvokerFactory.failures.clear();
		AWSManager.InitializeStatic();
	}

	@After
	public void noFailures()
	{
		LambdaInvokerFactory.failures.clear();
	}

	/** Runs the main looper until a native call of that name has come, and returns it. */
	private static NativeGame.Call await(String szName, int nIndex) throws InterruptedException
	{
		// Up to 250 polls with 20 ms sleeps, about five seconds in all, each one idling the main
		// looper so that work posted to the main thread can run.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<NativeGame.Call> cCalls = new ArrayList<NativeGame.Call>();
			for (NativeGame.Call cCall : NativeGame.calls()) {
				if (cCall.name.equals(szName)) {
					cCalls.add(cCall);
				}
			}
			// nIndex picks the nth call of that name, so a test can wait for a second callback
			// after the first: index 1 needs two matches.
			if (cCalls.size() > nIndex) {
				return cCalls.get(nIndex);
			}
			Thread.sleep(20);
		}
		// Fails the test outright instead of returning null when the callback never comes.
		throw new AssertionError("no native call " + szName);
	}

	private static NativeGame.Call lambda(String szName, String szParams) throws InterruptedException
	{
		// Resetting first makes index 0 this function's callback rather than one left over from an
		// earlier call.
		NativeGame.reset();
		AWSManager.CallLambdaStatic(szName, szParams);
		NativeGame.Call cCall = await("OnAWSCallLambdaNative", 0);
		// The callback's arguments, as these tests read them, are the function name, the result as
		// JSON text and a status code.
		assertEquals(szName, cCall.args.get(0));
		return cCall;
	}

	@Test
	public void identityIsMadeOnceThenCached() throws Exception
	{
		assertFalse(AWSManager.HasIdentityStatic());
		AWSManager.GetIdentityStatic();
		String szId = (String) await("OnAWSGetIdentityNative", 0).args.get(0);
		// A new identity is the region prefix followed by 36 characters of hex digits and dashes.
		assertTrue(szId, szId.matches("us-east-1:[0-9a-f-]{36}"));
		assertTrue(AWSManager.HasIdentityStatic());
		assertEquals(szId, AWSManager.GetCachedIdStatic());

		// Initialising again keeps the cached id, and asking again returns that same id instead of
		// making a new identity.
		AWSManager.InitializeStatic();
		assertEquals(szId, AWSManager.GetCachedIdStatic());
		AWSManager.GetIdentityStatic();
		assertEquals(szId, await("OnAWSGetIdentityNative", 1).args.get(0));
	}

	@Test
	public void everyCloudFunctionAnswersThroughTheProxy() throws Exception
	{
		// The LinkedHashMap runs the functions in the listed order; the params are relaxed JSON
		// with unquoted keys and single-quoted strings.
		Map<String, String> cFunctions = new LinkedHashMap<String, String>();
		cFunctions.put("restaurant_createNewUser", "{key_name:'k'}");
		cFunctions.put("restaurant_updateSelf", "{id:1,coins:2,lvl:3,dia:4,avatar:5,appeal:6,ads:7,d_time:8,hacked:0,p_lang:1,pname:'p',sname:'s',device_type:'a'}");
		cFunctions.put("restaurant_saveAccount", "{id:1,username:'u',pw:'p'}");
		cFunctions.put("restaurant_getAccount", "{username:'u',pwHash:'h',dl:1}");
		cFunctions.put("restaurant_saveFbAccount", "{id:1,username:'u',fbId:'f',access_token:'t'}");
		cFunctions.put("restaurant_getFbAccount", "{username:'u',fbId:'f',access_token:'t',dl:0}");
		cFunctions.put("restaurant_getAllRankings", "{id:1,flag:3}");
		cFunctions.put("restaurant_follow", "{follower_id:1,target_id:2}");
		cFunctions.put("restaurant_unfollow", "{follower_id:1,target_id:2}");
		cFunctions.put("restaurant_getFollowing", "{id:1}");
		cFunctions.put("restaurant_getFollowers", "{id:1}");
		cFunctions.put("restaurant_getUserInfo", "{name:'chef'}");
		cFunctions.put("restaurant_getThenDeleteTips", "{target_id:2}");
		cFunctions.put("restaurant_giveTip", "{target_id:2,src_id:1,avatar:3,x_pos:4,y_pos:5,name:'n'}");
		cFunctions.put("restaurant_getTips", "{target_id:2}");
		cFunctions.put("restaurant_enterInvite", "{target_id:2,src_id:1,avatar:3,pname:'p'}");
		cFunctions.put("restaurant_getInvites", "{target_id:2,free_num:1}");
		cFunctions.put("getServerTime", "{}");
		cFunctions.put("restaurant_getSupportMail", "{target_id:2}");
		cFunctions.put("restaurant_replySupportMail", "{id:41,target_id:2}");
		for (Map.Entry<String, String> cFunction : cFunctions.entrySet()) {
			NativeGame.Call cCall = lambda(cFunction.getKey(), cFunction.getValue());
			// Every function must answer 200, and the assertion message names the function that
			// did not.
			assertEquals(cFunction.getKey(), 200, cCall.args.get(2));
			JSONObject cResult = new JSONObject((String) cCall.args.get(1));
			// every result type but the rankings' carries the server time
			if (!cFunction.getKey().equals("restaurant_getAllRankings")) {
				// The bound only checks that sTime is a large positive time, not zero or a small
				// value.
				assertTrue(cFunction.getKey(), cResult.getDouble("sTime") > 1.5e9);
			}
		}
		// The reply carries the id sent in the request: 41 in, 41 out.
		assertEquals(41, new JSONObject((String) lambda("restaurant_replySupportMail", "{id:41,target_id:2}").args.get(1)).getInt("id"));
	}

	@Test
	public void updateSelfAlsoSubmitsTheLeaderboardScoresWhenSignedIn() throws Exception
	{
		// Answering the activity's result with RESULT_OK puts the game in the signed-in state
		// before the update.
		activity.onActivityResult(9001, Activity.RESULT_OK, null);
		lambda("restaurant_updateSelf", "{id:1,coins:1200,lvl:3,dia:4,avatar:5,appeal:345,ads:7,d_time:8,hacked:0,p_lang:1,pname:'p',sname:'s',device_type:'a'}");
		// Coins 1200 and appeal 345 from the params are submitted to two leaderboards, keyed by
		// their ids.
		assertEquals(Long.valueOf(1200), Games.Leaderboards.scores.get("CgkIt6Go_b0SEAIQDw"));
		assertEquals(Long.valueOf(345), Games.Leaderboards.scores.get("CgkIt6Go_b0SEAIQEA"));
	}

	@Test
	public void badCallsAndFailingFunctionsGiveTheirCodes() throws Exception
	{
		// An unknown function name gives a null result and code 309.
		assertEquals(Arrays.asList("nope", null, 309), lambda("nope", "{}").args);
		// Params that are not JSON, or that lack a field the function needs, give 505.
		assertEquals(505, lambda("restaurant_follow", "not json").args.get(2));
		assertEquals(505, lambda("restaurant_follow", "{follower_id:1}").args.get(2));

		// An injected failure whose errorMessage is itself JSON with a code passes that code,
		// 9003, through with a null result.
		LambdaInvokerFactory.failures.put("restaurant_follow",
				new LambdaFunctionException("failed", "{\"errorMessage\":\"{\\\"code\\\":9003}\"}"));
		NativeGame.Call cCall = lambda("restaurant_follow", "{follower_id:1,target_id:2}");
		assertEquals(9003, cCall.args.get(2));
		assertNull(cCall.args.get(1));
		// An errorMessage without a code falls back to 505, and a non-Lambda exception gives 502.
		LambdaInvokerFactory.failures.put("restaurant_follow", new LambdaFunctionException("failed", "{\"errorMessage\":\"{}\"}"));
		assertEquals(505, lambda("restaurant_follow", "{follower_id:1,target_id:2}").args.get(2));
		LambdaInvokerFactory.failures.put("restaurant_follow", new IllegalStateException("network"));
		assertEquals(502, lambda("restaurant_follow", "{follower_id:1,target_id:2}").args.get(2));
	}

	@Test
	public void savesGoUpUnderTheirKeyAndComeBackToTheirDirectory() throws Exception
	{
		// The save for id 1234567 lands at happyrestaurant/001/234/567.dat, the id zero-padded to
		// nine digits and split into three groups of three; it is deleted first so that a file
		// from an earlier run cannot pass the check.
		File cObject = new File(System.getProperty("java.io.tmpdir"), "s3-standin/happyrestaurant/001/234/567.dat");
		cObject.delete();
		byte[] aSave = { 1, 2, 3, 4, 5 };
		AWSManager.UploadFileToS3Static(1234567, aSave);
		// On success the upload callback carries the id.
		assertEquals(1234567, await("OnAWSUploadFileToS3Native", 0).args.get(0));
		assertArrayEquals(aSave, Files.readAllBytes(cObject.toPath()));

		// Downloads with second arguments 0 and 2 leave the save in both dir0 and dir1 under the
		// cache directory, and each callback echoes the id and the argument.
		AWSManager.DownloadFileFromS3Static(1234567, 0);
		assertEquals(List.of(1234567, 0), await("OnAWSDownloadFileFromS3Native", 0).args);
		AWSManager.DownloadFileFromS3Static(1234567, 2);
		assertEquals(List.of(1234567, 2), await("OnAWSDownloadFileFromS3Native", 1).args);
		assertArrayEquals(aSave, Files.readAllBytes(new File(activity.getCacheDir(), "dir0").toPath()));
		assertArrayEquals(aSave, Files.readAllBytes(new File(activity.getCacheDir(), "dir1").toPath()));

		// dir0 is overwritten with two bytes so that the two files differ: the false flag reads
		// dir0's two bytes, and true reads the five-byte copy.
		Files.write(new File(activity.getCacheDir(), "dir0").toPath(), new byte[] { 9, 9 });
		assertEquals(5, AWSManager.GetDownloadFileSizeStatic(true));
		assertEquals(2, AWSManager.GetDownloadFileSizeStatic(false));
		byte[] aBuffer = new byte[5];
		assertEquals(5, AWSManager.GetDownloadFileBytesStatic(aBuffer, true));
		assertArrayEquals(aSave, aBuffer);
		// A buffer smaller than the file gives 0 rather than a partial copy.
		assertEquals(0, AWSManager.GetDownloadFileBytesStatic(new byte[4], true));
	}

	@Test
	public void badIdsAndMissingSavesGiveZero() throws Exception
	{
		// Deleted so that the download of 999 below finds no save.
		new File(System.getProperty("java.io.tmpdir"), "s3-standin/happyrestaurant/000/000/999.dat").delete();
		// Id 0 is refused: the callback reports 0 and no file is written for it.
		AWSManager.UploadFileToS3Static(0, new byte[] { 1 });
		assertEquals(0, await("OnAWSUploadFileToS3Native", 0).args.get(0));
		assertFalse(new File(System.getProperty("java.io.tmpdir"), "s3-standin/happyrestaurant/000/000/000.dat").exists());
		// A negative id, or an id with no save, gives 0 in place of the id while keeping the
		// second argument.
		AWSManager.DownloadFileFromS3Static(-1, 1);
		assertEquals(List.of(0, 1), await("OnAWSDownloadFileFromS3Native", 0).args);
		AWSManager.DownloadFileFromS3Static(999, 0);
		assertEquals(List.of(0, 0), await("OnAWSDownloadFileFromS3Native", 1).args);
	}
}
