package com.download;

// PLACEHOLDER: its job arrives in its own step.
public class CompleteReceiver extends android.content.BroadcastReceiver {
	@Override
	public void onReceive(android.content.Context context, android.content.Intent intent) {
	}
}
