package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud SDK's function invoker together with the game's cloud functions: a
 * proxy sends each @LambdaFunction method's argument as JSON to the function of the method's
 * name. The stand-in function echoes the request's fields and adds sTime, the server time in
 * seconds; the reply JSON is read into the method's return type.
 */
public class LambdaInvokerFactory
{
	/** Test seam: a function name that fails, with the exception it fails with. */
	public static final Map<String, RuntimeException> failures = new ConcurrentHashMap<String, RuntimeException>();

	private final Gson m_cGson = new Gson();

	public LambdaInvokerFactory(Context cContext, Regions eRegion, CognitoCachingCredentialsProvider cCredentials)
	{
	}

	@SuppressWarnings("unchecked")
	public <T> T build(Class<T> cInterface)
	{
		return (T) Proxy.newProxyInstance(cInterface.getClassLoader(), new Class<?>[] { cInterface }, new InvocationHandler() {
			@Override
			public Object invoke(Object cProxy, Method cMethod, Object[] aArgs) {
				if (cMethod.getAnnotation(LambdaFunction.class) == null) {
					throw new UnsupportedOperationException(cMethod.getName());
				}
				String szRequest = aArgs == null || aArgs.length == 0 ? "{}" : m_cGson.toJson(aArgs[0]);
				String szReply = invokeFunction(cMethod.getName(), szRequest);
				return m_cGson.fromJson(szReply, cMethod.getReturnType());
			}
		});
	}

	private String invokeFunction(String szName, String szRequest)
	{
		RuntimeException cFailure = failures.get(szName);
		if (cFailure != null) {
			throw cFailure;
		}
		JsonObject cReply = m_cGson.fromJson(szRequest, JsonObject.class);
		cReply.addProperty("sTime", System.currentTimeMillis() / 1000);
		return cReply.toString();
	}
}
