/*
 * Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: one
 * instance per application, which records the events logged through it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

public final class FirebaseAnalytics {
	private static final WeakHashMap<Context, FirebaseAnalytics> instances = new WeakHashMap<>();

	/** Stand-in only: the events logged, oldest first, as (name, parameters). */
	public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

	private FirebaseAnalytics() {
	}

	/** The application's analytics. */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		Context application = context.getApplicationContext();
		FirebaseAnalytics analytics = instances.get(application);
		if (analytics == null) {
			analytics = new FirebaseAnalytics();
			instances.put(application, analytics);
		}
		return analytics;
	}

	public void logEvent(String name, Bundle parameters) {
		events.add(new Pair<>(name, parameters));
	}
}
