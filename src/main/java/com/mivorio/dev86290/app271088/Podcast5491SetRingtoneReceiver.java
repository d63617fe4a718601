/*
 * Holds the Podcast5491 screen it was built with and matches the two answers that
 * SetRingtoneService broadcasts. Neither branch reads the ERROR_MESSAGE extra or touches the
 * activity.
 */
package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the outcome of the SetRingtoneService requests sent by setAsSound. Both actions are
 * accepted and ignored.
 */
public class Podcast5491SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast5491 activity;

	public Podcast5491SetRingtoneReceiver(Podcast5491 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// A match on either action ends the method without effect, and other actions fall through
		// the same way.
		if ("com.mivorio.dev86290.app271088.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app271088.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
