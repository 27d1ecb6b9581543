/*
 * Replacement for the support library's LocalBroadcastManager (served only as an AAR):
 * broadcasts stay in the process and reach the matching receivers on the main looper.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
	private static LocalBroadcastManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Object[]> receivers = new ArrayList<Object[]>();

	private LocalBroadcastManager(Context context) {
		this.context = context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) instance = new LocalBroadcastManager(context.getApplicationContext());
		return instance;
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (receivers) {
			receivers.add(new Object[] { receiver, filter });
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (receivers) {
			for (int i = receivers.size() - 1; i >= 0; i--)
				if (receivers.get(i)[0] == receiver) receivers.remove(i);
		}
	}

	/** Queues the intent for every receiver whose filter matches; true if one does. */
	public boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
		synchronized (receivers) {
			for (Object[] entry : receivers) {
				IntentFilter filter = (IntentFilter) entry[1];
				if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()), intent.getScheme(),
						intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0)
					matched.add((BroadcastReceiver) entry[0]);
			}
		}
		if (matched.isEmpty()) return false;
		handler.post(new Runnable() {
			public void run() {
				// A receiver unregistered after sendBroadcast but before this posted delivery
				// still gets the intent in this stub, unlike the support library, which skips
				// receivers removed in between.
				for (BroadcastReceiver receiver : matched)
					receiver.onReceive(context, intent);
			}
		});
		return true;
	}
}
