package com.obsavik.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native game engine (native-lib), not the game: stubs/native/native-lib.c hands
 * every native call here. Each call is recorded in order and printed as one line; the getters get
 * plain answers, which a test may set (per first argument where the getter takes one).
 */
public final class NativeGame
{
	/** One native call: the method's name and its arguments. */
	public static final class Call
	{
		public final String name;
		public final List<Object> args;

		Call(String szName, Object[] aArgs)
		{
			name = szName;
			args = Arrays.asList(aArgs);
		}

		@Override
		public String toString()
		{
			StringBuilder cBuilder = new StringBuilder(name).append('(');
			for (int i = 0; i < args.size(); i++) {
				Object cArg = args.get(i);
				cBuilder.append(i == 0 ? "" : ", ").append(cArg instanceof byte[] ? "byte[" + ((byte[]) cArg).length + "]"
						: cArg instanceof int[] ? "int[" + ((int[]) cArg).length + "]" : String.valueOf(cArg));
			}
			return cBuilder.append(')').toString();
		}
	}

	private static final List<Call> s_cCalls = new ArrayList<Call>();
	private static final Map<String, Object> s_cAnswers = new ConcurrentHashMap<String, Object>();

	private NativeGame()
	{
	}

	/** Called by native-lib for every native method; returns the getter's answer, or null. */
	public static Object call(String szName, Object[] aArgs)
	{
		Call cCall = new Call(szName, aArgs);
		synchronized (s_cCalls) {
			s_cCalls.add(cCall);
			s_cCalls.notifyAll();
		}
		System.out.println("[native-lib] " + cCall);
		if (aArgs.length > 0 && s_cAnswers.containsKey(szName + ":" + aArgs[0])) {
			return s_cAnswers.get(szName + ":" + aArgs[0]);
		}
		if (s_cAnswers.containsKey(szName)) {
			return s_cAnswers.get(szName);
		}
		switch (szName) {
			case "GetAdID": return "";
			case "ID2String": return String.valueOf(aArgs[0]);
			case "String2ID": return Integer.valueOf((String) aArgs[0]);
			case "GetAppStoreURL": return "market://details?id=com.obsavik.food";
			case "GetLowBatteryWarning": return "Battery low";
			case "getPublicLicenseKey": return "";
			case "getIsConsumable": return Boolean.TRUE;
			default: return null; // false or 0 for the other getters, IsAchievementCleared among them
		}
	}

	/** Test seam: the answer of a getter, for every call ("IsDebug") or one first argument ("getIsConsumable:gem"). */
	public static void setAnswer(String szKey, Object cAnswer)
	{
		s_cAnswers.put(szKey, cAnswer);
	}

	/** The calls so far, in order. */
	public static List<Call> calls()
	{
		synchronized (s_cCalls) {
			return new ArrayList<Call>(s_cCalls);
		}
	}

	/** Forgets the recorded calls and the answers a test set. */
	public static void reset()
	{
		synchronized (s_cCalls) {
			s_cCalls.clear();
		}
		s_cAnswers.clear();
	}

	/** Waits up to nMillis for a call of that name and returns the first one, or null. */
	public static Call await(String szName, long nMillis) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + nMillis;
		synchronized (s_cCalls) {
			while (true) {
				for (Call cCall : s_cCalls) {
					if (cCall.name.equals(szName)) {
						return cCall;
					}
				}
				long lLeft = lEnd - System.currentTimeMillis();
				if (lLeft <= 0) {
					return null;
				}
				s_cCalls.wait(lLeft);
			}
		}
	}
}
