/*
 * Sends Wi-Fi scan events to a list of AVLScanWifiListener objects and records the latest value of
 * each event in stateMap under a fixed key. A listener added later through addListener is
 * registered and then replayed the recorded events, so it catches up with a scan that is under way
 * or done.
 */
package com.cyroza.engine.task;

import com.cyroza.engine.AVLScanWifiListener;
import com.cyroza.engine.wifi.WifiMessageHandler;
import com.cyroza.engine.wifi2.WifiFlags;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Concrete WiFi scan callback that dispatches events to registered AVLScanWifiListener instances
 * and supports replaying cached results to late-attaching listeners.
 */
public final class WifiScanNotifier extends WifiMessageHandler {
	/**
	 * Keys "start", "state", "arp", "mitm", "evil", "finish" and "stop" each hold the last value
	 * seen; later events overwrite them and nothing here removes them.
	 */
	private ConcurrentMap stateMap;
	/**
	 * Copy-on-write, so listeners can be added while an event loop iterates over its own snapshot.
	 */
	private CopyOnWriteArrayList listeners;

	public WifiScanNotifier(AVLScanWifiListener wifiListener) {
		if (this.listeners == null) {
			this.listeners = new CopyOnWriteArrayList();
			this.listeners.add(wifiListener);
		}

		if (this.stateMap == null) {
			this.stateMap = new ConcurrentHashMap();
		}

	}

	@Override
	protected final void onStart() {
		if (this.listeners != null) {
			this.stateMap.put("start", Integer.valueOf(1));
			Iterator iterator = this.listeners.iterator();

			while (iterator.hasNext()) {
				AVLScanWifiListener wifiListener = (AVLScanWifiListener) iterator.next();
				wifiListener.onScanStart();
			}
		}

	}

	@Override
	protected final void onResult(WifiFlags flags) {
		// Packs the state into one integer for replay: enabled sets 8, busy sets 16, and the level
		// fills the low three bits with -1 stored as 4. For example, enabled, not busy and level 2
		// give 8|2 = 10, while enabled, busy and level -1 give 8|16|4 = 28.
		if (this.listeners != null) {
			int state = 0;
			if (flags.getEnabled()) {
				state = 8;
			}

			if (flags.getBusy()) {
				state |= 16;
			}

			int level;
			if ((level = flags.getLevel()) == -1) {
				level = 4;
			}

			this.stateMap.put("state", state | level);
			Iterator iterator = this.listeners.iterator();

			while (iterator.hasNext()) {
				AVLScanWifiListener wifiListener = (AVLScanWifiListener) iterator.next();
				// Live listeners get the raw flags; only the stored copy is packed.
				wifiListener.onWifiStateResult(flags.getEnabled(), flags.getBusy(), flags.getLevel());
			}
		}

	}

	@Override
	protected final void onArpChecked(int result) {
		if (this.listeners != null) {
			this.stateMap.put("arp", Integer.valueOf(result));
			Iterator iterator = this.listeners.iterator();

			while (iterator.hasNext()) {
				AVLScanWifiListener wifiListener = (AVLScanWifiListener) iterator.next();
				wifiListener.onARPResult(result);
			}
		}

	}

	@Override
	protected final void onSslStripChecked(int result) {
		if (this.listeners != null) {
			this.stateMap.put("mitm", Integer.valueOf(result));
			Iterator iterator = this.listeners.iterator();

			while (iterator.hasNext()) {
				AVLScanWifiListener wifiListener = (AVLScanWifiListener) iterator.next();
				wifiListener.onMITMAttackpResult(result);
			}
		}

	}

	@Override
	protected final void onEvilChecked(int result) {
		if (this.listeners != null) {
			this.stateMap.put("evil", Integer.valueOf(result));
			Iterator iterator = this.listeners.iterator();

			while (iterator.hasNext()) {
				AVLScanWifiListener wifiListener = (AVLScanWifiListener) iterator.next();
				wifiListener.onEvilDeviceResult(result);
			}
		}

	}

	@Override
	protected final void onFinished() {
		if (this.listeners != null) {
			this.stateMap.put("finish", Integer.valueOf(1));
			Iterator iterator = this.listeners.iterator();

			while (iterator.hasNext()) {
				AVLScanWifiListener wifiListener = (AVLScanWifiListener) iterator.next();
				wifiListener.onScanFinished();
			}
		}

	}

	@Override
	protected final void onStopped() {
		if (this.listeners != null) {
			this.stateMap.put("stop", Integer.valueOf(1));
			Iterator iterator = this.listeners.iterator();

			while (iterator.hasNext()) {
				AVLScanWifiListener wifiListener = (AVLScanWifiListener) iterator.next();
				wifiListener.onScanStop();
			}
		}

	}

	@Override
	public final int addListener(Object object) {
		AVLScanWifiListener wifiListener = (AVLScanWifiListener) object;
		// Added before the replay, so live events that arrive during it also reach this listener.
		this.listeners.add(wifiListener);
		Integer value;
		// Replay follows a fixed order: start, state, ARP, MITM, evil device, finish, stop. That
		// order need not match the order in which the events first came in.
		if ((value = (Integer) this.stateMap.get("start")) != null) {
			wifiListener.onScanStart();
		}

		if ((value = (Integer) this.stateMap.get("state")) != null) {
			boolean enabled = false;
			if ((value.intValue() & 8) != 0) {
				enabled = true;
			}

			boolean busy = false;
			if ((value.intValue() & 16) != 0) {
				busy = true;
			}

			int level;
			// Unpacks the stored value: 28 gives enabled, busy and level 4, read back as -1, and
			// 10 gives enabled, not busy, level 2. Levels 0 to 3 and 5 to 7 survive the round
			// trip, 4 comes back as -1, and values of 8 or more overlap the flag bits.
			if ((level = value.intValue() & 7) == 4) {
				level = -1;
			}

			wifiListener.onWifiStateResult(enabled, busy, level);
		}

		if ((value = (Integer) this.stateMap.get("arp")) != null) {
			wifiListener.onARPResult(value.intValue());
		}

		if ((value = (Integer) this.stateMap.get("mitm")) != null) {
			wifiListener.onMITMAttackpResult(value.intValue());
		}

		if ((value = (Integer) this.stateMap.get("evil")) != null) {
			wifiListener.onEvilDeviceResult(value.intValue());
		}

		if ((value = (Integer) this.stateMap.get("finish")) != null) {
			wifiListener.onScanFinished();
		}

		if ((value = (Integer) this.stateMap.get("stop")) != null) {
			wifiListener.onScanStop();
		}

		return 0;
	}
}
