/*
 * Tracks phone call state for the camera and reports it through the CameraSettings call status and
 * local broadcasts for ringing, off-hook and idle. registerCallStateListeners() attaches one
 * PhoneStateListener per active subscription when more than one is active, and one default
 * listener otherwise. The static helpers combine three checks (off-hook on any subscription,
 * communication audio mode, video call) into isCalling(). While the audio mode stays in
 * communication, the idle report is held back by re-checking every 2000 ms on the main handler.
 * The listeners list and subscriptionInfos are paired by index, so unregistering depends on the
 * snapshot taken when registering.
 */
package com.samsung.android.aremoji.camera.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import com.samsung.android.compat.SemCompat;

public class CallStateManager {
	private static final String TAG = "CallStateManager";

	private CameraContext cameraContext;
	private CameraSettings cameraSettings;
	/**
	 * Filled in the same order as subscriptionInfos, so index i holds the listener for
	 * subscription i.
	 */
	private ArrayList<CallStateListener> listeners = new ArrayList<>();
	/**
	 * Snapshot taken in registerCallStateListeners(); unregisterCallStateListeners() relies on it
	 * to pick the per-subscription path and the subscription ids.
	 */
	private List<SubscriptionInfo> subscriptionInfos = null;

	public CallStateManager(CameraContext cameraContext) {
		this.cameraContext = cameraContext;
		this.cameraSettings = cameraContext.getCameraSettings();
	}

	/**
	 * Returns false when settings are missing. A device without the system setting reads the
	 * default 1, so it counts as supported; any non-zero value also means supported.
	 */
	private boolean isPopupCallSupported() {
		if (cameraSettings == null) {
			return false;
		}

		return (Settings.System.getInt(cameraContext.getContext().getContentResolver(), "call_popup_type_list", 1) != 0);
	}

	/**
	 * Polls until the communication audio mode ends, then sets the call status off and broadcasts
	 * idle. Inside a lambda, this is the enclosing manager, so the same Runnable is re-posted and
	 * removeCallbacks() in the listener can cancel it.
	 */
	private final Runnable idleCheckRunnable = () -> {
		if (!isOtherVTCallOngoing(cameraContext.getContext())) {
			cameraContext.getCameraSettings().setCallStatus(CameraSettings.CALL_STATUS_OFF);
			EmojiLocalBroadcastManager.send(cameraContext.getContext(), new Intent(EmojiLocalBroadcastManager.ACTION_CALL_STATE_IDLE));
		} else {
			cameraContext.getMainHandler().postDelayed(this.idleCheckRunnable, 2000L);
		}
	};

	/**
	 * Inner class so each instance reads the manager's context and settings; one instance exists
	 * per listened subscription.
	 */
	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v(TAG, "onCallStateChanged : " + state);
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					Log.d(TAG, "onCallStateChanged isPopupCallSupported : " + isPopupCallSupported());
					// Ringing is broadcast only when popup calls are supported and no video call
					// is ongoing.
					if (isPopupCallSupported() && !isVTCallOngoing(cameraContext.getContext())) {
						EmojiLocalBroadcastManager.send(cameraContext.getContext(), new Intent(EmojiLocalBroadcastManager.ACTION_CALL_STATE_RINGING));
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Deduplicates off-hook. When several subscription listeners all report
					// OFFHOOK, only the first one sets ON and broadcasts.
					if (cameraSettings.getCallStatus() == CameraSettings.CALL_STATUS_ON) {
						return;
					}
					cameraSettings.setCallStatus(CameraSettings.CALL_STATUS_ON);
					EmojiLocalBroadcastManager.send(cameraContext.getContext(), new Intent(EmojiLocalBroadcastManager.ACTION_CALL_STATE_OFFHOOK));
					break;
				default:
					// Covers IDLE and any other state. If another app still holds communication
					// audio mode, any pending check is removed first so only one 2000 ms poll is
					// queued.
					if (isOtherVTCallOngoing(cameraContext.getContext())) {
						cameraContext.getMainHandler().removeCallbacks(idleCheckRunnable);
						cameraContext.getMainHandler().postDelayed(idleCheckRunnable, 2000L);
					} else if (!isCalling(cameraContext.getContext())) {
						if (cameraSettings != null) {
							cameraSettings.setCallStatus(CameraSettings.CALL_STATUS_OFF);
						}
						EmojiLocalBroadcastManager.send(cameraContext.getContext(), new Intent(EmojiLocalBroadcastManager.ACTION_CALL_STATE_IDLE));
					}
					break;
			}
		}
	}

	/**
	 * The append order has to match the iteration order of subscriptionInfos, because
	 * unregistering pairs them by index.
	 */
	private void addListenerForSubscription(SubscriptionInfo subscription) {
		CallStateListener listener = new CallStateListener();
		startListeningForSubscription(listener, subscription.getSubscriptionId());

		listeners.add(listener);
	}

	public static boolean isCalling(Context context) {
		// Uses |= so all three checks always run; the result is true if any one reports a call.
		boolean calling = false;
		calling |= isOffHook(context);
		calling |= isOtherVTCallOngoing(context);
		calling |= isVTCallOngoing(context);

		return calling;
	}

	@SuppressLint("MissingPermission")
	public static boolean isOffHook(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
		List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
		boolean isOffHook = false;

		if (infos != null) {
			for (SubscriptionInfo info : infos) {
				if (SemCompat.semGetCallState(telephonyManager, info.getSubscriptionId()) == TelephonyManager.CALL_STATE_OFFHOOK) {
					isOffHook = true;
				}
			}
		}
		return isOffHook;
	}

	/**
	 * True only for MODE_IN_COMMUNICATION, the audio mode used by VoIP and video chat apps.
	 */
	public static boolean isOtherVTCallOngoing(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int mode = audioManager.getMode();
		if (mode == AudioManager.MODE_IN_COMMUNICATION) {
			Log.v(TAG, "isOtherVTCallOngoing = " + mode);
			return true;
		}
		return false;
	}

	/**
	 * A missing TelephonyManager yields false.
	 */
	public static boolean isVTCallOngoing(Context context) {
		boolean isVTCallOngoing = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			isVTCallOngoing = SemCompat.semIsVideoCall(telephonyManager);
			Log.v(TAG, "isVTCallOngoing = " + isVTCallOngoing);
		}
		return isVTCallOngoing;
	}

	/**
	 * Listens on the default TelephonyManager, which is used when zero or one subscription is
	 * active.
	 */
	private void startListening(CallStateListener listener) {
		TelephonyManager telephonyManager = (TelephonyManager) cameraContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null && listener != null) {
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void startListeningForSubscription(CallStateListener listener, int subId) {
		TelephonyManager telephonyManager = (TelephonyManager) cameraContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		// createForSubscriptionId scopes the manager to one subscription, so the listener receives
		// only that subscription's call state.
		telephonyManager = telephonyManager.createForSubscriptionId(subId);

		if (telephonyManager != null && listener != null) {
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void stopListening(CallStateListener listener) {
		TelephonyManager telephonyManager = (TelephonyManager) cameraContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null && listener != null) {
			// LISTEN_NONE stops all callbacks to this listener.
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
	}

	private void stopListeningForSubscription(CallStateListener listener, int subId) {
		TelephonyManager telephonyManager = (TelephonyManager) cameraContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		telephonyManager = telephonyManager.createForSubscriptionId(subId);

		if (telephonyManager != null && listener != null) {
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@SuppressLint("MissingPermission")
	public void registerCallStateListeners() {
		if (!cameraContext.isRunning()) {
			return;
		}

		SubscriptionManager subscriptionManager = (SubscriptionManager) cameraContext.getContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();

		if (subscriptionInfos != null && subscriptionInfos.size() > 1) {
			subscriptionInfos.forEach(info -> addListenerForSubscription(info));
		} else {
			CallStateListener listener = new CallStateListener();
			startListening(listener);
			listeners.add(listener);
		}
	}

	public void unregisterCallStateListeners() {
		// An empty list means nothing was registered, so there is nothing to stop.
		if (listeners.isEmpty()) {
			return;
		}

		if (subscriptionInfos != null && subscriptionInfos.size() > 1) {
			// Pairs listener i with subscription i from the snapshot taken at registration.
			for (int i = 0; i < subscriptionInfos.size(); ++i) {
				CallStateListener listener = listeners.get(i);
				SubscriptionInfo info = subscriptionInfos.get(i);

				stopListeningForSubscription(listener, info.getSubscriptionId());
			}
		} else {
			// The single-listener case always uses index 0, matching the else branch in
			// registerCallStateListeners().
			stopListening(listeners.get(0));
		}

		// Clearing lets a later register start from an empty list.
		listeners.clear();
	}
}
