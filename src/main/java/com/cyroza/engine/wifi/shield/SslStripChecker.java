/*
 * Probes a fixed plain-HTTP test URL without following redirects and grades the answer by status,
 * Content-MD5 and Location, returning 2 for a finding, 0 for none and -1 without a Wi-Fi
 * connection. checkSslStrip runs the core check on a separate thread bounded by the connect
 * timeout, so a hanging request cannot hold the detector's pool task past that time.
 */
package com.cyroza.engine.wifi.shield;

import android.text.TextUtils;

import com.cyroza.engine.net.client.ApacheHttpClient;
import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.params.BasicParams;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpHeader;
import com.cyroza.engine.net.response.HttpResponse;
import com.cyroza.engine.net.response.HttpResponseBody;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.CharsetUtil;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.wifi2.DetectionConfig;
import com.cyroza.engine.wifi2.WifiInfoCollector;
import com.cyroza.engine.wifi2.WifiReport;

import java.io.IOException;
import java.util.List;

/**
 * ssl防劫持
 */
public final class SslStripChecker {

	public static int checkSslStrip(SdkModule module, DetectionConfig config, WifiReport result) {
		WifiInfoCollector collector = new WifiInfoCollector(module.getContext());
		if (!collector.isWifiEnabled()) {
			Logger.info("%s: wifi not enabled when check SSLStrip without cache", "SSLStripShield");
			return -1;
		}
		
		if (!collector.isWifiConnected()) {
			Logger.info("%s: wifi not enabled when check SSLStrip without cache", "SSLStripShield");
			return -1;
		}
		
		SslStripCheckTask task = new SslStripCheckTask(collector, config);
		Thread thread = new Thread(task);
		thread.start();
		try {
			// Waits at most the connect timeout; the worker is then interrupted and an unfinished
			// result counts as 0.
			thread.join(config.getConnectTimeout());
		} catch (InterruptedException e) {
			Logger.debug("%s: SSLStripCheckRunnable", "SSLStripShield", e);
		}

		thread.interrupt();
		int ret = task.getResult();
		if (ret == -10086) {
			ret = 0;
		}

		// On a positive result the ARP table is read first, then the gateway MAC is written into
		// the report's gateway IP field.
		if (result != null && ret > 0) {
			collector.getArpTable();
			result.setGatewayIp(collector.getGatewayMac());
		}
		return ret;
	}

	public static int checkSslStripCore(WifiInfoCollector collector, DetectionConfig conf) {
		if (!collector.isWifiEnabled()) {
			Logger.info("%s: wifi not enabled when core check SSLStrip", "SSLStripShield");
			return -1;
		}
		if (!collector.isWifiConnected()) {
			Logger.info("%s: wifi not enabled when core check SSLStrip", "SSLStripShield");
			return -1;
		}
		
		HttpRequest request = new HttpRequest("http://pingtest.acme.example");
		HttpClient client = buildHttpClient(conf);
		int result = 0;
		boolean redirected = false;
		try {
			if (!collector.isWifiEnabled() || !collector.isWifiConnected()) {
				return -1;
			}
			
			HttpResponse response = client.execute(request);
			for (HttpHeader header : (List<HttpHeader>) response.getAllHeaders()) {
				Object[] os = {header.getName(), header.getValue()};
			}
			HttpResponseBody responseBody = response.getBody();
			// The body is read fully and its text discarded.
			CharsetUtil.readText(responseBody.getContent(), "utf-8");

			String md5 = getHeaderValue(response, "Content-MD5");
			String location = getHeaderValue(response, "Location");
			// Redirected means the Location header points to the HTTPS form of the test URL.
			if (!TextUtils.isEmpty(location) && location.startsWith("https://pingtest.acme.example")) {
				redirected = true;
			}
			int httpCode = response.getStatusCode();
			// Example: status 200 with the expected digest returns 2; 200 with another digest
			// returns 0; a 302 elsewhere returns 0; only a non-200 redirect to the HTTPS test URL
			// reaches the HTTPS request.
			if (httpCode == 200 && "35EfAVH57wIdQQtL5QYJcg==".equals(md5)) {
				Logger.info("%s: no redirection!", "SSLStripShield");
				return 2;
			}
			if (httpCode == 200 && !"35EfAVH57wIdQQtL5QYJcg==".equals(md5)
					|| httpCode != 200 && !redirected) {
				return 0;
			}
			// The HTTPS request matters only through exceptions: completing returns 0, while an
			// IOException whose message contains certification returns 2.
			HttpRequest httpsRequest = new HttpRequest("https://www.baidu.com");
			HttpClient httpsClient = buildHttpClient(conf);
			HttpResponse httpsResponse = httpsClient.execute(httpsRequest);
			return result;
		} catch (IOException e) {
			Logger.debug("%s: Exception", "SSLStripShield", e);
			if (e.getMessage().contains("certification")) {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Redirect handling is off so the first response's Location header stays visible for grading.
	 */
	private static HttpClient buildHttpClient(DetectionConfig conf) {
		BasicParams params = new BasicParams();
		params.setIntParameter("CONNECT_TIMEOUT", conf.getConnectTimeout());
		params.setIntParameter("READ_TIMEOUT", conf.getReadTimeout());
		params.setOptions(conf.getHttpOptions());
		params.setBooleanParameter("http.protocol.handle-redirects", false);
		HttpClient client = new ApacheHttpClient(params);
		return client;
	}

	/**
	 * Returns the first value of the named header, or null when the header is absent or the key is
	 * empty.
	 */
	private static String getHeaderValue(HttpResponse response, String key) {
		if (response == null || TextUtils.isEmpty(key)) {
			return null;
		}
		List<HttpHeader> headerList = response.getHeaders(key);
		if (!headerList.isEmpty()) {
			return headerList.get(0).getValue();
		}
		return null;
	}
}
