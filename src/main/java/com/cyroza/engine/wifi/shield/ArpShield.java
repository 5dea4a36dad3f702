/*
 * Watches for ARP spoofing on the current Wi-Fi network for a configured period and returns 2 for
 * an attack, 0 for none, -1 when Wi-Fi is off or loses its IP, and -2 when disabled by config.
 * Each pass, about 200 ms apart, compares the gateway MAC with its first reading and counts other
 * ARP entries sharing the gateway's MAC; flag 2 of the behaviour also sends UDP probes on the
 * first pass. An attack is stored in the "wifi" preferences keyed by a hash of SSID, BSSID and
 * gateway, so a later clean run on the same network still reports 2 until the hold time ends.
 */
package com.cyroza.engine.wifi.shield;

import android.text.TextUtils;

import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.codec.Md5Utils;
import com.cyroza.engine.wifi2.DetectionConfig;
import com.cyroza.engine.wifi2.MacPrefixTable;
import com.cyroza.engine.wifi2.WifiInfoCollector;
import com.cyroza.engine.wifi2.WifiReport;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * arp防御
 */
public final class ArpShield {

	/**
	 * 运营商公共热点名称,不检测
	 */
	private static final String[] KNOWN_HOTSPOTS = {
			"CMCC", "CMCC-AUTO", "CMCC-EDU", "CMCC-WEB",
			"ChinaUnicom", "ChinaNet",};
	
	/**
	 * 检查arp攻击
	 *
	 * @param module   sdk对象
	 * @param config   配置
	 * @param result   结果
	 * @return 检测结果
	 */
	public static int checkArp(SdkModule module, DetectionConfig config, WifiReport result) {
		// Flag 1 alone ends on the first pass with exactly one spoofed entry; flag 2 also probes
		// and keeps the highest spoof count. Without either flag, -2.
		int behaviour = config.getArpBehaviour();
		if ((behaviour & 1) != 0 || (behaviour & 2) != 0) {
			
			return runArpMonitor(module, config, result);
		}
		return -2;
	}

	/**
	 * 对arp攻击检查
	 */
	private static int runArpMonitor(SdkModule module, DetectionConfig config, WifiReport result) {

		String iface = "ArpShield";
		int existingAbnormality = 0;
		// Starts below any count so the first counted pass always raises it; after the loop, a
		// maximum of exactly 1 becomes an attack.
		int presumedAttack = Integer.MIN_VALUE; // a.k.a detectedSpoofs
		WifiInfoCollector collector = new WifiInfoCollector(module.getContext());
		boolean stableIP = true;
		if (!collector.isWifiEnabled()) {
			return -1;
		}
		if (collector.getWifiIpAddress() == 0) {
			return -1;
		}

		collector.refreshConnectionInfo();
		// Network identity: the hash changes with SSID, BSSID or gateway IP and keys the stored
		// attack record.
		String configKey = Md5Utils.md5Hex(collector.getSsid()
				+ collector.getBssid() + collector.getGatewayIp());

		Map<String, String> predictArpTable = collector.getArpTable();
		String hardCodedGatewayMac = collector.getGatewayMac();

		try {
			int detectionFrequency = config.getArpCheckDuration();
			long startTime = System.currentTimeMillis();
			long endTime = startTime;
			int checkCount = 0;
			boolean knownHotspot = isKnownHotspot(collector.getSsid());
			// Runs for getArpCheckDuration milliseconds; example: 3000 gives about 15 passes of
			// 200 ms sleep plus the work of each pass.
			while (endTime - startTime < detectionFrequency) {
				if (!collector.isWifiEnabled() || collector.getWifiIpAddress() == 0) {
					return -1;
				} else if (Thread.currentThread().isInterrupted()) {
					break;
				}

				collector.refreshConnectionInfo();
				String currentConfigKey = Md5Utils.md5Hex(collector.getSsid()
						+ collector.getBssid()
						+ collector.getGatewayIp());
				Logger.debug("%s: curBSSID:%s", iface, collector.getBssid());

				// Once the identity changes, stableIP stays false for the rest of the run, so
				// gateway MAC comparison stops; the new key is kept for the stored record.
				if (!configKey.equals(currentConfigKey)) {
					configKey = currentConfigKey;
					stableIP = false;
				} else if (stableIP) {
					if (!isValidMac(hardCodedGatewayMac)) {
						hardCodedGatewayMac = collector.getGatewayMac();
					} else {
						String fixedGatewayMac = collector.getGatewayMac();
						Logger.debug("%s: M1:%s M2:%s", iface, hardCodedGatewayMac, fixedGatewayMac);
						if (isValidMac(fixedGatewayMac)
								&& !hardCodedGatewayMac.equals(fixedGatewayMac)) {
							boolean masterTrustworthy = MacPrefixTable.containsPrefix(fixedGatewayMac);
							boolean oldTrustworthy = MacPrefixTable.containsPrefix(hardCodedGatewayMac);
							// A gateway MAC change counts as an attack only when at least one of
							// the two MACs lacks a known prefix in MacPrefixTable.
							if (!masterTrustworthy || !oldTrustworthy) {
								existingAbnormality = 2;
								// The reported gateway MAC is the new one unless it equals the
								// BSSID, in which case the baseline is reported.
								if (!fixedGatewayMac.equals(collector.getBssid())) {
									result.setGatewayMac(fixedGatewayMac);
								} else {
									result.setGatewayMac(hardCodedGatewayMac);
								}
								break;
							}
						}
					}
				}

				// Probing runs on the first pass only, from the masked gateway address and, if
				// different, from the masked device address.
				if ((config.getArpBehaviour() & 2) != 0 && checkCount == 0) {
					final int localIp = collector.getGatewayMasked();
					sendArpProbes(collector, localIp);
					int wifiIp = collector.getIpMasked();
					if (wifiIp != localIp) {
						sendArpProbes(collector, wifiIp);
					}
				}

				predictArpTable = collector.getArpTable();
				// 运营商公共热点不做ARP表比对
				if (!knownHotspot && predictArpTable != null && !predictArpTable.isEmpty()) {
					int currentSpoofs = countSpoofedMacs(predictArpTable, collector, result);
					if ((config.getArpBehaviour() & 2) != 0) {
						// With flag 2 the highest count is judged after the loop; otherwise
						// exactly one spoofed entry ends the loop as an attack.
						if (currentSpoofs > presumedAttack) {
							presumedAttack = currentSpoofs;
						}
					} else {
						if (currentSpoofs == 1) {
							existingAbnormality = 2;
							break;
						}
					}
				}

				long cur = System.currentTimeMillis();
				// A clock moved backwards or an interrupt ends the loop early.
				if (cur - startTime < 0 || Thread.currentThread().isInterrupted()) {
					break;
				}
				if (cur - startTime < detectionFrequency) {
					Thread.sleep(200L);
				}
				endTime = System.currentTimeMillis();
				checkCount++;
			}
		} catch (InterruptedException e) {
			Logger.debug("Check Arp thread interrupted", e);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (presumedAttack == 1) {
			existingAbnormality = 2;
		}

		// Stores an expiry of now plus the hold time together with the network key, so later runs
		// on this network can repeat the verdict.
		if (existingAbnormality == 2) {
			int delta = config.getAttackHoldTime();
			module.getNamedPreferences("wifi").putLong("threshold", System.currentTimeMillis() + delta);
			module.getNamedPreferences("wifi").putString("id", configKey);
		} else if (existingAbnormality == 0) {
			String id = module.getNamedPreferences("wifi").getString("id", "");
			// Example: hold 600000 ms stored at time T gives threshold T+600000; a clean run on
			// the same key before then returns 2, a later one resets the threshold to 0.
			if (!TextUtils.isEmpty(id) && id.equals(configKey)) {
				long thresholdTime = module.getNamedPreferences("wifi").getLong("threshold");
				long holdStart = thresholdTime - config.getAttackHoldTime();
				long now = System.currentTimeMillis();
				if (holdStart < now && now < thresholdTime) {
					existingAbnormality = 2;
				} else {
					module.getNamedPreferences("wifi").putLong("threshold", 0L);
					existingAbnormality = 0;
				}
			}

			// HC marks a verdict taken from the stored record rather than from this run's
			// observation.
			if (result != null && existingAbnormality == 2) {
				result.setGatewayMac("HC");
			}
		}
		if (result != null) {
			result.setSsid(collector.getSsid());
			result.setBssid(collector.getBssid());
			// With no attack the gateway MAC field is cleared, dropping any MAC countSpoofedMacs
			// wrote.
			if (existingAbnormality == 0) {
				result.setGatewayMac("");
			}
		}
		return existingAbnormality;
	}

	/**
	 * Counts ARP entries, other than the gateway's, whose MAC equals the gateway's MAC and is not
	 * the BSSID, writing each match to the report; all-zero MACs are skipped, and a missing
	 * gateway entry gives 0.
	 */
	private static int countSpoofedMacs(Map<String, String> predictArpTable,
			WifiInfoCollector collector, WifiReport result) {
		if (predictArpTable == null || predictArpTable.isEmpty()) {
			return 0;
		}
		int detectedSpoofs = 0;
		HashMap<String, String> table = new HashMap<String, String>();
		String stableMac = null;
		for (String ip : predictArpTable.keySet()) {
			String mac = predictArpTable.get(ip);
			if ("00:00:00:00:00:00".equals(mac)) {
				continue;
			}
			if (ip.equals(collector.getGatewayIp())) {
				stableMac = mac;
			}
			if (table.get(ip) == null) {
				table.put(ip, mac);
			} else {
				Object[] os = {ip, mac, table.get(ip)};
			}
		}
		if (TextUtils.isEmpty(stableMac)) {
			return 0;
		}
		// Example: gateway and host .5 both at MAC m, with a different BSSID, gives 1 spoof.
		for (String ip : table.keySet()) {
			String mac = table.get(ip);
			if (ip.equals(collector.getGatewayIp()) || !mac.equals(stableMac)) {
				continue;
			}
			Object[] os = {ip, mac, collector.getBssid()};
			if (!mac.equals(collector.getBssid())) // 作为BSSID不算攻击
			{
				++detectedSpoofs;
				result.setGatewayMac(mac);
			}
		}
		table.clear();
		return detectedSpoofs;
	}

	/**
	 * 向网段内未出现在ARP表中的地址发送137端口的UDP探测包
	 */
	private static void sendArpProbes(WifiInfoCollector collector, int masked) {

		// Addresses already in the ARP table and the device's own IP are not probed.
		List<String> debounceList = new ArrayList<String>();
		Map<String, String> compareArpTable = collector.getArpTable();
		if (compareArpTable != null) {
			debounceList.addAll(compareArpTable.keySet());
		} else {
			debounceList.add(collector.getGatewayMac());
		}

		debounceList
				.add(WifiInfoCollector.ipToString(collector.getWifiIpAddress()));
		// Walks 256 addresses from the masked start, skipping offsets 0 and 255, sending a
		// zero-length UDP datagram to port 137 on each; a failure is logged and the next address
		// is tried.
		for (int i = 0; i != 256; ++i) {
			String ipAddress = WifiInfoCollector.ipToString(masked);
			if (i != 0 && i != 255) {
				if (!debounceList.contains(ipAddress)) {
					DatagramSocket socket = null;
					try {
						socket = new DatagramSocket();
						DatagramPacket p = new DatagramPacket(new byte[100],
								0, InetAddress.getByName(ipAddress), 137);
						socket.setSoTimeout(100);
						socket.send(p);
					} catch (Exception e) {
						Logger.debug("%s: sendPacket exception", "ArpShield", e);
					} finally {
						if (socket != null) {
							socket.close();
						}
					}
				}
			}
			masked = WifiInfoCollector.nextNetworkAddress(masked);
		}
	}

	private static boolean isValidMac(String mac) {
		if (TextUtils.isEmpty(mac)) {
			return false;
		}
		if ("00:00:00:00:00:00".equals(mac)) {
			return false;
		}
		return true;
	}

	private static boolean isKnownHotspot(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			return false;
		}
		boolean found = false;
		String[] arrssid = KNOWN_HOTSPOTS;
		int n = arrssid.length;
		for (int i = 0; i < n; ++i) {
			String whitelistedSsid = arrssid[i];
			if (!whitelistedSsid.equals(ssid)) {
				continue;
			}
			found = true;
			break;
		}
		return found;
	}
}
