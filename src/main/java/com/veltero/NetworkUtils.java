package com.veltero;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLEncoder;

final class NetworkUtils{

	/**
	 * Returns the type name of the active network, or an empty string if unavailable.
	 */
	static String getNetworkType(Context context)
	{
		String networkType = ""; //wifi or mobile

		if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			return networkType;
		}

		ConnectivityManager connect = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connect!=null)
		{
			NetworkInfo networkInfo = connect.getActiveNetworkInfo();
			if(networkInfo!=null)
			{
				networkType = networkInfo.getTypeName();
			}
		}

		return networkType;
	}

	/**
	 * get value from sharedPreferecnce or save defaultValue to it
	 */
	static String getOrSaveValue(Context context, String key, String defaultValue)
	{
		// If the key is absent the default comes back equal to defaultValue, so the default is
		// persisted. A stored value equal to the default is rewritten, which has the same result.
		String savedValue = PrefsStore.getString(context, key, defaultValue);
		// A null default with a missing key returns null and writes nothing.
		if(savedValue!=null)
		{
			if(savedValue.equals(defaultValue))
			{
				PrefsStore.putString(context, key, defaultValue);
			}
		}
		return savedValue;
	}
	/**
	 * Wi-Fi or no active network gives just the type name. Other networks give URL-encoded
	 * "type,extraInfo,subtypeName,subtype"; null extras become "null".
	 */
	public static String getNetworkDetail(Context context)
	{
		ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Unlike getNetworkType, this skips the permission check and the null check on the
		// service.
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		if(networkInfo==null)
		{
			return getNetworkType(context);
		}
		else if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
		{
			return getNetworkType(context);
		}
		else
		{
			// The single-argument URLEncoder.encode uses the platform default charset.
			return URLEncoder.encode(getNetworkType(context) + ","+networkInfo.getExtraInfo()+","+networkInfo.getSubtypeName()+","+networkInfo.getSubtype());
		}
	}
	
	/**
	 * save value to SharedPreferecnce
	 */
	static void saveValue(Context context, String key, String value)
	{
		PrefsStore.putString(context, key, value);
	}
}
