package com.kochava.base;

import android.util.Log;

import org.json.JSONObject;

/**
 * STAND-IN for Kochava's tracker (com.kochava.base.Tracker, not served by the registry here): only the members the
 * GF SDK calls; each sent event is written to the log (tag "Kochava") instead of Kochava's servers.
 */
public final class Tracker {

	public static void sendEvent(Event event) {
		Log.i("Kochava", "event " + event.type + " " + event.data);
	}

	public static final class Event {
		final String type;
		final JSONObject data = new JSONObject();

		public Event(int eventType) {
			type = String.valueOf(eventType);
		}

		public Event(String eventName) {
			type = eventName;
		}

		public Event setName(String name) {
			return put("name", name);
		}

		public Event setCurrency(String currency) {
			return put("currency", currency);
		}

		public Event setPrice(double price) {
			return put("price", price);
		}

		public Event setGooglePlayReceipt(String receiptData, String receiptSignature) {
			put("receipt", receiptData);
			return put("signature", receiptSignature);
		}

		public Event addCustom(String key, String value) {
			return put(key, value);
		}

		private Event put(String key, Object value) {
			try {
				data.put(key, value);
			} catch (Exception e) {
				Log.e("Kochava", e.toString());
			}
			return this;
		}
	}

	private Tracker() {
	}
}
