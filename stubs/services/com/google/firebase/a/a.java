/*
 * Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (obfuscated as
 * firebase.a.a): one instance per application, which records the events logged through it.
 */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

public final class a {
	private static final WeakHashMap<Context, a> instances = new WeakHashMap<>();

	/** Stand-in only: the events logged, oldest first, as (name, parameters). */
	public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

	private a() {
	}

	/** getInstance: the application's analytics. */
	public static synchronized a a(Context context) {
		Context application = context.getApplicationContext();
		a analytics = instances.get(application);
		if (analytics == null) {
			analytics = new a();
			instances.put(application, analytics);
		}
		return analytics;
	}

	/** logEvent */
	public void logEvent(String name, Bundle parameters) {
		events.add(new Pair<>(name, parameters));
	}
}
