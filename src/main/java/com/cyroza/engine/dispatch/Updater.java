/*
 * Checks for and installs updates to two downloadable parts, an engine package and a signature
 * library ("siglib"), each described by a properties-style conf file fetched over HTTP.
 * checkEngine only fetches both confs and reports whether each part needs an update. update
 * fetches both confs, builds an UpdateRecord, then downloads, MD5-checks and installs the engine
 * and then the library, in that order. Both runs post progress and results to an optional
 * UpdateHandler and save one ReportEntry through the config. A run stops early when requestCancel
 * has been called or the network type drops to 0.
 */
package com.cyroza.engine.dispatch;

import android.os.Message;
import android.text.TextUtils;

import com.cyroza.engine.dispatch.error.ConfException;
import com.cyroza.engine.dispatch.error.ConfigException;
import com.cyroza.engine.dispatch.error.NetworkException;
import com.cyroza.engine.dispatch.error.ParseException;
import com.cyroza.engine.dispatch.error.ScanException;
import com.cyroza.engine.dispatch.error.SdkException;
import com.cyroza.engine.dispatch.error.TimeoutException;
import com.cyroza.engine.dispatch.error.UnknownException;
import com.cyroza.engine.dispatch.error.UpdateException;
import com.cyroza.engine.net.client.ApacheHttpClient;
import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.params.BasicParams;
import com.cyroza.engine.net.params.HttpParams;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpResponse;
import com.cyroza.engine.net.response.HttpResponseBody;
import com.cyroza.engine.report.LogManager;
import com.cyroza.engine.report.message.ErrorCodes;
import com.cyroza.engine.report.message.ErrorRecord;
import com.cyroza.engine.report.message.ReportEntry;
import com.cyroza.engine.util.FileUtil;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.util.StringUtils;
import com.cyroza.engine.codec.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.zip.GZIPInputStream;

public final class Updater {
	/**
	 * Supplies versions, conf URLs, the network type, the module options code, native install and
	 * report storage; every step of both runs goes through it.
	 */
	private final UpdateTaskBase config;
	/**
	 * Read once at construction, so later changes to the config's update dir do not affect where
	 * downloads are written.
	 */
	private final String cacheDir;

	/**
	 * Set only for the duration of checkEngine, so a second concurrent checkEngine returns null.
	 */
	private volatile boolean updating;
	/**
	 * Set only for the duration of update, so a second concurrent update returns -1.
	 */
	private volatile boolean checking;
	/**
	 * Last value sent through reportProgress, forced to 100 by reportResult when an update run
	 * ends.
	 */
	private volatile int progress;

	/**
	 * Guards the check-and-set of checking in update.
	 */
	private final Object updateLock = new Object();
	/**
	 * Guards the check-and-set of updating in checkEngine.
	 */
	private final Object checkLock = new Object();
	private final Object cancelLock = new Object();
	/**
	 * Set by requestCancel and cleared by consumeCancel, which makes each request end at most one
	 * checkpoint.
	 */
	private volatile boolean cancelRequested;

	public Updater(UpdateTaskBase config) {
		this.config = config;
		this.cacheDir = this.config.getUpdateDir();
	}

	/**
	 * Turns the two fetched confs into an UpdateInfo flag per part, 0 when the conf reports the
	 * installed copy as new and 1 with size and version otherwise. A null conf gives null, and an
	 * empty conf throws.
	 */
	private static UpdateInfo parseConfig(UpdateProperties engineConf, UpdateProperties libConf) throws SdkException {
		if ((engineConf == null) || (libConf == null)) {
			Logger.debug("%s: engineConf = %s, libConf = %s", new Object[] { "Updater", engineConf, libConf });
			return null;
		}

		UpdateInfo record = new UpdateInfo();
		if (engineConf.isEmpty()) {
			TimeoutException e1 = new TimeoutException("engine conf is empty.");
			e1.useFirstMessage();
			throw e1;
		}
		if (libConf.isEmpty()) {
			TimeoutException e1 = new TimeoutException("siglib conf is empty.");
			e1.useSecondMessage();
			throw e1;
		}

		// Records which conf was being read when a ConfException arises, so the error uses the
		// engine (first) or siglib (second) message.
		boolean inEngineConf = true;
		try {
			if (engineConf.isNew()) {
				record.engineUpdate = 0;
			} else {
				record.engineSize = engineConf.getFileSize();
				record.engineUpdate = 1;
				record.engineVersion = engineConf.getVersion();
			}

			inEngineConf = false;

			if (libConf.isNew()) {
				record.virusLibUpdate = 0;
			} else {
				record.virusLibSize = libConf.getFileSize();
				record.virusLibUpdate = 1;
				record.virusLibVersion = libConf.getVersion();
			}

			return record;
		} catch (ConfException e) {
			e.printStackTrace();
			TimeoutException e1 = new TimeoutException(e);
			if (inEngineConf) {
				e1.useFirstMessage();
			} else {
				e1.useSecondMessage();
			}
			throw e1;
		}
	}

	/**
	 * Copies the SDK error's code and message into the report entry. Unlike reportException, it
	 * logs no ErrorRecord.
	 */
	private static void reportError(SdkException e, ReportEntry entry) {
		entry.setCode(e.errorCode());
		entry.setLogText(e.getMessage());
	}

	/**
	 * Each call builds a fresh client with 10-second connect and read timeouts. The download
	 * methods call this again instead of reusing the run's client.
	 */
	private static HttpClient createHttpClient() {
		BasicParams params = new BasicParams();
		HttpParams.init(params);
		HttpParams.setConnectionTimeout(params, 10000);
		HttpParams.setSoTimeout(params, 10000);
		HttpParams.applyDefaults(params);

		return new ApacheHttpClient(params);
	}

	/**
	 * Returns -1 when neither a check nor an update is running. Otherwise it returns 0, and the
	 * flag stays set until the next checkpoint or the start of the next run consumes it.
	 */
	public final int requestCancel() {
		if ((!this.updating) && (!this.checking)) return -1;

		synchronized (this.cancelLock) {
			this.cancelRequested = true;
			return 0;
		}
	}

	public final boolean isUpdating() {
		return this.updating;
	}

	public final boolean isChecking() {
		return this.checking;
	}

	/**
	 * Returns null when another check is in progress. Otherwise it returns whatever fetchConfigs
	 * produced, which is also null when any step fails.
	 */
	public final UpdateInfo checkEngine(UpdateHandler updateHandler) {
		synchronized (this.checkLock) {
			if (this.updating) return null;

			// A cancel that came after the last check of an earlier run must not end this one.
			consumeCancel();
			this.updating = true;
		}

		UpdateInfo result = fetchConfigs(updateHandler);

		// Cleared under the same lock so a waiting caller sees the run as finished before it can
		// start its own.
		synchronized (this.checkLock) {
			this.updating = false;
		}

		return result;
	}

	/**
	 * Returns -1 when another update is running. Otherwise it returns the value from
	 * performUpdate: -1 on failure, or the combined download size on success.
	 */
	public final int update(UpdateHandler updateHandler) {
		synchronized (this.updateLock) {
			if (this.checking) return -1;
			consumeCancel();
			this.checking = true;
		}

		int result = performUpdate(updateHandler);

		synchronized (this.updateLock) {
			this.checking = false;
		}

		return result;
	}

	/**
	 * Adds 1 to the report step so that later error codes can tell how far the run got, then
	 * fetches the engine conf from the URL built for the current engine version.
	 */
	private UpdateProperties fetchEngineConf(HttpClient httpClient, ReportEntry entry) throws IOException, SdkException {
		entry.setStep(entry.getStep() + 1);
		String version = this.config.getEngineVersion();
		entry.setDetail(version);
		String url = this.config.buildEngineConfigPath(version);
		entry.setUrl(url);

		// An empty URL is reported as a failed version lookup when the version itself is empty,
		// and as a failed URL build otherwise.
		if (TextUtils.isEmpty(url)) {
			String msg = "get engine conf url falied.";
			if (TextUtils.isEmpty(version)) {
				msg = "get engine version falied.";
			}

			ScanException e = new ScanException(msg);
			e.useFirstMessage();
			throw e;
		}

		return fetchConf(httpClient, url, 0);
	}

	private UpdateProperties fetchLibConf(HttpClient httpClient, ReportEntry entry) throws IOException, SdkException {
		// Adds 2 to the step. reportException tests bit 0x2 to attribute a network failure to the
		// siglib instead of the engine.
		entry.setStep(entry.getStep() + 2);
		String version = this.config.getSigLibVersion();
		entry.setLibVersion(version);
		String url = this.config.buildSigLibPath(version);
		entry.setUrl(url);

		if (TextUtils.isEmpty(url)) {
			String msg = "get siglib conf url falied.";
			if (TextUtils.isEmpty(version)) {
				msg = "get siglib version falied.";
			}

			ScanException e = new ScanException(msg);
			e.useSecondMessage();
			throw e;
		}

		return fetchConf(httpClient, url, 1);
	}

	/**
	 * Builds the code from a part prefix and a cause: "0202" for a malformed URL and "0201" for
	 * other I/O. For example, a base step of 0 becomes 1 after the engine conf and 3 after the
	 * siglib conf, so a failure at that point gets prefix "2".
	 */
	private static void reportException(Exception e, ReportEntry entry) {
		String cmd = "0201";
		if ((e instanceof MalformedURLException)) {
			cmd = "0202";
		}

		String engine = "1";

		if ((entry.getStep() & 0x2) != 0) {
			engine = "2";
		}

		// Also logs the exception itself through LogManager, tagged with a request id from the
		// entry.
		entry.setCode(ErrorCodes.concat(engine, cmd));
		ErrorRecord record = new ErrorRecord();
		record.setTimestamp(System.currentTimeMillis());
		record.setThrowable(e);
		record.setTag(entry.generateRequestId());
		LogManager.report(record);
	}

	/**
	 * Posts what=0 when it starts. In the finally block it always posts what=1 carrying the
	 * UpdateInfo, or null on any failure, and saves the report.
	 */
	private UpdateInfo fetchConfigs(UpdateHandler updateHandler) {
		if (updateHandler != null) {
			Message message = new Message();
			message.what = 0;
			updateHandler.sendMessage(message);
		}

		long startTime = System.currentTimeMillis();
		UpdateInfo record = null;
		ReportEntry entry = new ReportEntry();
		entry.setTimestamp(System.currentTimeMillis());
		entry.setNetworkType(this.config.getNetworkType());
		HttpClient httpClient = createHttpClient();

		try {
			checkCancelled();
			// The report step starts from the module options code, and the fetch methods add their
			// bits on top of it.
			entry.setStep(this.config.getConfig().getModuleInfo().getOptions().getCode());
			checkCancelled();

			UpdateProperties eConf = fetchEngineConf(httpClient, entry);
			long endTime = System.currentTimeMillis();
			// confTime covers the span from the start of the run to receipt of the engine conf.
			// infoCost then covers the siglib conf and its parsing.
			entry.setConfTime(endTime - startTime);
			checkCancelled();

			UpdateProperties lConf = fetchLibConf(httpClient, entry);
			record = parseConfig(eConf, lConf);
			entry.setInfoCost(System.currentTimeMillis() - endTime);
			// "00000" is set only when every step succeeds. On failure the catch blocks set the
			// code instead.
			entry.setCode("00000");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			reportException(e, entry);
		} catch (IOException e) {
			e.printStackTrace();
			reportException(e, entry);
		} catch (SdkException e) {
			e.printStackTrace();
			reportError(e, entry);
		} finally {
			sendResult(updateHandler, record);
			this.config.saveReport(entry);
		}

		return record;
	}

	/**
	 * Like parseConfig, but it also records MD5, URL, size, version and a unique target file for
	 * each part that needs downloading. When a part's conf reports it as new, that part's version
	 * is taken from the config instead.
	 */
	private UpdateRecord buildUpdateInfo(UpdateHandler updateHandler, UpdateProperties engineConf, UpdateProperties libConf) throws SdkException {
		if ((engineConf == null) || (libConf == null)) {
			Logger.debug("%s: invalid params, engineConf = %s, libConf = %s", new Object[] { "Updater", engineConf, libConf });
			return null;
		}

		UpdateRecord updateRecord = new UpdateRecord();
		if (engineConf.isEmpty()) {
			TimeoutException e1 = new TimeoutException("engine conf is empty.");
			e1.useFirstMessage();
			throw e1;
		}
		if (libConf.isEmpty()) {
			TimeoutException e1 = new TimeoutException("siglib conf is empty.");
			e1.useSecondMessage();
			throw e1;
		}

		updateRecord.setEngineUpdate(false);
		updateRecord.setLibUpdate(false);

		boolean inEngineConf = true;
		try {
			if (engineConf.isNew()) {
				updateRecord.setEngineUpdate(false);
				updateRecord.setEngineVersion(this.config.getEngineVersion());
			} else {
				StringBuffer sb = new StringBuffer(this.cacheDir);
				String md5 = engineConf.getFileMd5();
				updateRecord.setEngineMd5(md5);
				String realUpdateUrl = engineConf.getRealUpdateUrl();
				updateRecord.setEngineUrl(realUpdateUrl);
				long fileSize = engineConf.getFileSize();
				updateRecord.setEngineSize(fileSize);
				updateRecord.setEngineUpdate(true);
				// The target is cacheDir plus a separator, the current millisecond time, then the
				// URL's last path segment with nothing between them. For example, time 12345 and
				// segment "a.so" give "<cacheDir>/12345a.so". The timestamp keeps each run's file
				// distinct.
				String path = sb.append(File.separator).append(System.currentTimeMillis())
						.append(StringUtils.getLastPathSegment(updateRecord.getEngineUrl(), "libavlm.so")).toString();
				updateRecord.setEngineFile(path);
				updateRecord.setEngineVersion(engineConf.getVersion());
			}

			reportProgress(updateHandler, 10);
			inEngineConf = false;

			if (libConf.isNew()) {
				updateRecord.setLibUpdate(false);
				updateRecord.setLibVersion(this.config.getSigLibVersion());
			} else {
				StringBuffer sb = new StringBuffer(this.cacheDir);
				String md5 = libConf.getFileMd5();
				updateRecord.setLibMd5(md5);
				updateRecord.setLibUrl(libConf.getRealUpdateUrl());
				long fileSize = libConf.getFileSize();
				updateRecord.setLibSize(fileSize);
				updateRecord.setLibUpdate(true);
				String path = sb.append(File.separator).append(System.currentTimeMillis())
						.append(StringUtils.getLastPathSegment(updateRecord.getLibUrl(), "siglib.zip")).toString();
				updateRecord.setLibFile(path);
				updateRecord.setLibVersion(libConf.getVersion());

				// file_type is required only when the library will be downloaded, since it is
				// passed to installPackageWithSign. A missing value is reported with the siglib
				// message.
				String v = libConf.getProperty("file_type");
				if (TextUtils.isEmpty(v)) {
					throw new ConfException("file_type can't be found");
				}

				updateRecord.setLibFileType(v.trim());
			}
		} catch (ConfException e) {
			e.printStackTrace();
			TimeoutException e1 = new TimeoutException(e);

			if (inEngineConf) {
				e1.useFirstMessage();
			} else {
				e1.useSecondMessage();
			}

			Logger.error("parse conf fail", e1.getMessage());
			throw e1;
		}

		return updateRecord;
	}

	/**
	 * Progress runs 1, 4 and 8 through the two confs, 10 and 12 while the record is built, 13 to
	 * 31 for the engine and 32 to 99 for the siglib, and 100 on success. Every early return still
	 * passes through the finally block, which reports -1 and saves the entry.
	 */
	private int performUpdate(UpdateHandler updateHandler) {
		long startTime = System.currentTimeMillis();
		int ret = -1;
		this.progress = 0;

		if (updateHandler != null) {
			Message message = new Message();
			message.what = 2;
			updateHandler.sendMessage(message);
		}

		reportProgress(updateHandler, 1);
		ReportEntry entry = new ReportEntry();
		entry.setTimestamp(System.currentTimeMillis());
		int networkType = this.config.getNetworkType();
		entry.setNetworkType(networkType);
		HttpClient httpClient = createHttpClient();
		entry.setStep(this.config.getConfig().getModuleInfo().getOptions().getCode());
		int bytes = 0;

		try {
			// networkType is the type seen at the start, so each of these checks asks whether the
			// connection has changed since then.
			if (!isNetworkAllowed(networkType)) {
				Logger.debug("%s: can't update, networkType = %s", new Object[]{"Updater", Integer.valueOf(networkType)});
				ret = -1;
				return ret;
			}

			UpdateProperties engineConf = fetchEngineConf(httpClient, entry);
			long endTime = System.currentTimeMillis();
			entry.setConfTime(endTime - startTime);
			reportProgress(updateHandler, 4);

			if (!isNetworkAllowed(networkType)) {
				Logger.debug("%s: can't continue update, networkType = %s", new Object[]{"Updater", Integer.valueOf(networkType)});
				ret = -1;
				return ret;
			}

			UpdateProperties libConf = fetchLibConf(httpClient, entry);
			reportProgress(updateHandler, 8);

			UpdateRecord info = buildUpdateInfo(updateHandler, engineConf, libConf);

			if (info == null) {
				Logger.warn("%s: updateInfo == null", new Object[]{"Updater"});
				ret = -1;
				return ret;
			}

			reportProgress(updateHandler, 12);

			checkCancelled();

			// The cast to int is exact only while the two sizes together stay within int range.
			// This value is the success result.
			bytes = (int)(info.getEngineSize() + info.getLibSize());

			long infoTime = System.currentTimeMillis();
			entry.setInfoCost(infoTime - endTime);
			// The +4 and +8 steps mark the start of the engine and siglib downloads in the saved
			// report.
			entry.setStep(entry.getStep() + 4);
			entry.setUrl(info.getEngineUrl());

			if (!isNetworkAllowed(networkType)) {
				Logger.debug("%s: can't continue update, networkType = %s", new Object[]{"Updater", Integer.valueOf(networkType)});
				ret = -1;
				return ret;
			}

			// The engine is installed before the library is fetched, so a siglib failure leaves
			// the new engine in place.
			if (!updateEngine(info, updateHandler)) {
				Logger.warn("%s: updateEngine fail", new Object[]{"Updater"});
				ret = -1;
				return ret;
			}

			entry.setDescription(info.getEngineVersion());
			checkCancelled();
			endTime = System.currentTimeMillis();
			entry.setEngineCost(endTime - infoTime);
			entry.setStep(entry.getStep() + 8);
			entry.setUrl(info.getLibUrl());

			if (!isNetworkAllowed(networkType)) {
				Logger.debug("%s: can't continue update, networkType = %s", new Object[]{"Updater", Integer.valueOf(networkType)});
				ret = -1;
				return ret;
			}

			if (!updateLib(info, updateHandler)) {
				Logger.warn("%s: updateLib fail", new Object[]{"Updater"});
				ret = -1;
				return ret;
			}

			entry.setToken(info.getLibVersion());
			entry.setLibCost(System.currentTimeMillis() - endTime);
			entry.setCode("00000");
			ret = 1;
		} catch (IOException e) {
			e.printStackTrace();
			reportException(e, entry);
		} catch (SdkException e) {
			e.printStackTrace();
			reportError(e, entry);
		} finally {
			reportResult(updateHandler, ret, bytes);
			this.config.saveReport(entry);
		}

		// Any outcome other than 1 collapses to -1 for the caller, whatever the cause.
		if (ret != 1) {
			Logger.warn("%s: update fail", new Object[]{"Updater"});
			return -1;
		}

		return bytes;
	}

	/**
	 * Download, cancel check, MD5 check, then signed install. Every failure after the download
	 * deletes the temp file, and the file is deleted after a successful install too.
	 */
	private boolean updateLib(UpdateRecord record, UpdateHandler updateHandler) throws IOException, SdkException {
		String url = record.getLibUrl();

		// With no URL, progress is walked through 33 to 99. The method still succeeds when no
		// siglib update was needed.
		if (TextUtils.isEmpty(url)) {
			reportProgressRange(updateHandler, 32, 99);

			if (!record.isLibUpdate()) return true;

			Logger.warn("%s: siglib need update but libDownloadUrl is empty", new Object[]{"Updater"});
			return false;
		}

		HttpRequest httpRequest = new HttpRequest(url);

		HttpResponse httpResponse = createHttpClient().execute(httpRequest);

		int responseCode = httpResponse.getStatusCode();

		// Anything other than 200 releases the body and throws with the status code as the
		// message.
		if (responseCode != 200) {
			httpResponse.getBody().release();
			ParseException e = new ParseException(String.valueOf(responseCode));
			e.useSecondMessage();

			throw e;
		}

		InputStream inputStream = httpResponse.getBody().getContent();

		// A cancel at this point must release the response body itself, because downloadToFile,
		// which would close the stream, is never reached.
		try {
			checkCancelled();
		} catch (SdkException e) {
			httpResponse.getBody().release();
			throw e;
		}

		// downloadToFile returns 1 for a null stream or an I/O error, and 0 on success.
		if (downloadToFile(updateHandler, inputStream, record.getLibFile(), 32, 95, record.getLibSize()) == 1) {
			FileUtil.deleteFile(record.getLibFile());
			ConfigException e = new ConfigException("write siglib file failed.");
			e.useSecondMessage();

			throw e;
		}

		checkCancelled();

		boolean verifyFlag = verifyChecksum(record.getLibMd5(), record.getLibFile());

		reportProgress(updateHandler, 97);

		if (!verifyFlag) {
			FileUtil.deleteFile(record.getLibFile());
			NetworkException e = new NetworkException("checksum siglib failed.");
			e.useSecondMessage();

			throw e;
		}

		if (this.config.installPackageWithSign(record.getLibFile(), record.getLibVersion(), record.getLibFileType()) != 1) {
			FileUtil.deleteFile(record.getLibFile());

			UpdateException e = new UpdateException("native install siglib failed.");
			e.useSecondMessage();

			throw e;
		}
		FileUtil.deleteFile(record.getLibFile());

		reportProgress(updateHandler, 99);

		return true;
	}

	/**
	 * Same sequence as updateLib but within the progress band 13 to 31. Its errors use the first
	 * (engine) message, and it installs without a signature or file type.
	 */
	private boolean updateEngine(UpdateRecord record, UpdateHandler updateHandler) throws IOException, SdkException {
		String url = record.getEngineUrl();

		// Unlike updateLib, only a null URL skips the download here. An empty string goes on to
		// the request.
		if (url == null) {
			reportProgressRange(updateHandler, 13, 31);

			if (!record.isEngineUpdate()) return true;

			Logger.warn("%s: engine need update but engineDownloadUrl is empty", new Object[]{"Updater"});
			return false;
		}

		HttpRequest httpRequest = new HttpRequest(url);

		HttpResponse httpResponse = createHttpClient().execute(httpRequest);

		int responseCode = httpResponse.getStatusCode();

		if (responseCode != 200) {
			httpResponse.getBody().release();
			ParseException e = new ParseException(String.valueOf(responseCode));
			e.useFirstMessage();

			throw e;
		}

		InputStream inputStream = httpResponse.getBody().getContent();

		try {
			checkCancelled();
		} catch (SdkException e) {
			httpResponse.getBody().release();
			throw e;
		}

		if (downloadToFile(updateHandler, inputStream, record.getEngineFile(), 13, 27, record.getEngineSize()) == 1) {
			FileUtil.deleteFile(record.getEngineFile());
			ConfigException e = new ConfigException("write engine file failed.");
			e.useFirstMessage();

			throw e;
		}

		checkCancelled();

		boolean verifyFlag = verifyChecksum(record.getEngineMd5(), record.getEngineFile());

		reportProgress(updateHandler, 29);

		if (!verifyFlag) {
			FileUtil.deleteFile(record.getEngineFile());
			NetworkException e = new NetworkException("checksum engine failed.");
			e.useFirstMessage();

			throw e;
		}

		if (this.config.installPackage(record.getEngineFile(), record.getEngineVersion()) != 1) {
			FileUtil.deleteFile(record.getEngineFile());
			UpdateException e = new UpdateException("native install engine failed.");
			e.useFirstMessage();

			throw e;
		}
		FileUtil.deleteFile(record.getEngineFile());
		reportProgress(updateHandler, 31);

		return true;
	}

	/**
	 * Fails only when the current type differs from the starting one and is 0. A switch between
	 * two other types is allowed.
	 */
	private boolean isNetworkAllowed(int networkType) {
		int currentType = this.config.getNetworkType();

		if (currentType == networkType) return true;

		if (currentType == 0) return false;

		return true;
	}

	/**
	 * Reads and clears the flag under the lock, so a request made concurrently with requestCancel
	 * is consumed exactly once.
	 */
	private boolean consumeCancel() {
		synchronized (this.cancelLock) {
			if (!this.cancelRequested) return false;

			this.cancelRequested = false;
			return true;
		}
	}

	/**
	 * Called at checkpoints. Throws UnknownException when a cancel is pending.
	 */
	private void checkCancelled() throws SdkException {
		if (consumeCancel()) throw new UnknownException();
	}

	/**
	 * Copies the stream to filename, creating parent directories, and spreads progress from
	 * firstProgress toward maxProgress. Both streams are closed whatever the outcome, and an
	 * exception from checkCancelled passes straight out after that.
	 */
	private int downloadToFile(UpdateHandler updateHandler, InputStream inputStream, String filename, int firstProgress, int maxProgress, long maxSize) throws SdkException {
		if (inputStream == null) {
			Logger.warn("%s: inputStream == null", new Object[] { "Updater" });
			return 1;
		}

		FileOutputStream fos = null;
		try {
			File file = new File(filename);
			File parentFile = file.getParentFile();

			if ((null != parentFile) && (!parentFile.exists())) {
				parentFile.mkdirs();
			}

			fos = new FileOutputStream(file);
			byte[] buffer = new byte[512];
			int readCount = 0;
			int totalCount = 0;
			// number of 512-byte chunks per progress step
			int divider = (int)(maxSize / 512L / (maxProgress - firstProgress));
			// The +1 keeps the divisor non-zero. For example, a 1,000,000-byte engine with band 13
			// to 27 gives 1000000/512=1953, 1953/14=139, so divider 140. A size of 0 gives divider
			// 1.
			divider++;

			while ((readCount = inputStream.read(buffer)) != -1) {
				checkCancelled();

				fos.write(buffer, 0, readCount);
				// Counts reads, not bytes. A read may return fewer than 512 bytes, so progress can
				// lag the real byte count.
				totalCount++;

				if (totalCount % divider != 0) continue;

				int delta = totalCount / divider;

				int current = firstProgress + delta;

				// Values at or above maxProgress are held back so that only the final step reports
				// the band's end.
				if (current >= maxProgress) continue;

				reportProgress(updateHandler, current);
			}

			fos.flush();
			// Continues from the progress reached, not from the chunk count.
			int reached = firstProgress + totalCount / divider;
			// Fills in any steps the loop skipped, for example when the download was shorter than
			// maxSize, so listeners see each value up to maxProgress.
			if (reached < maxProgress - 1) {
				reportProgressRange(updateHandler, reached, maxProgress);
			}
			reportProgress(updateHandler, maxProgress);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * Reports start+1 through end, one message each. Nothing is sent when start >= end.
	 */
	private void reportProgressRange(UpdateHandler updateHandler, int start, int end) {
		while (start < end) {
			start++;

			reportProgress(updateHandler, start);
		}
	}

	/**
	 * fetchConfFlag 0 selects the engine (first) message for a non-200 status. Any other value
	 * selects the siglib message.
	 */
	private static UpdateProperties fetchConf(HttpClient httpClient, String url, int fetchConfFlag) throws IOException, SdkException {
		HttpRequest httpRequest = new HttpRequest(url);
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		int responseCode = httpResponse.getStatusCode();

		if (responseCode != 200) {
			ParseException e = new ParseException(String.valueOf(responseCode));
			if (fetchConfFlag == 0) {
				e.useFirstMessage();
			} else {
				e.useSecondMessage();
			}

			throw e;
		}

		return parseConfResponse(httpResponse);
	}

	/**
	 * Every progress post uses what=6 with the value in arg1.
	 */
	private void reportProgress(UpdateHandler updateHandler, int progress) { this.progress = progress;

		if (updateHandler != null) {
			Message message = new Message();
			message.arg1 = progress;
			message.what = 6;
			updateHandler.sendMessage(message);
		}
	}

	/**
	 * On success it sends 100 and then the total byte count. Otherwise it sends the failure
	 * result, -1 from performUpdate, through MessageUtil.
	 */
	private void reportResult(UpdateHandler updateHandler, int result, int total) {
		this.progress = 100;

		if (updateHandler != null) {
			if (result == 1) {
				reportProgress(updateHandler, 100);
				MessageUtil.sendArgMessage(updateHandler, total);
			} else {
				MessageUtil.sendArgMessage(updateHandler, result);
			}
		}
	}

	private static void sendResult(UpdateHandler updateHandler, UpdateInfo record) {
		if (updateHandler != null) {
			Message msg = new Message();
			msg.obj = record;
			msg.what = 1;
			updateHandler.sendMessage(msg);
		}
	}

	/**
	 * Reads the whole body as properties, unwrapping gzip when the Content-Encoding header says so
	 * and decoding with the charset taken from Content-Type. The stream is closed and the body
	 * released even when loading fails.
	 */
	private static UpdateProperties parseConfResponse(HttpResponse httpResponse) throws IOException {
		HttpResponseBody responseBody = httpResponse.getBody();
		InputStream stream = responseBody.getContent();

		String encoding = responseBody.getContentEncoding().getValue();

		if ("gzip".equals(encoding)) {
			stream = new GZIPInputStream(stream);
		}

		UpdateProperties props = new UpdateProperties();
		try {
			String contentType = responseBody.getContentType().getValue();
			String charset = StringUtils.extractCharset(contentType);
			props.load(new InputStreamReader(stream, charset));
		} finally {
			if (stream != null) {
				stream.close();
			}

			responseBody.release();
		}

		return props;
	}

	/**
	 * The version parameter receives the expected MD5 from the conf. The file's MD5 is computed
	 * first, and an empty expected or computed value counts as a mismatch.
	 */
	private static boolean verifyChecksum(String version, String filename) {
		String fileVersion = Md5Utils.md5OfFile(filename);

		if (TextUtils.isEmpty(version)) {
			return false;
		}
		if (TextUtils.isEmpty(fileVersion)) {
			return false;
		}

		// A case-sensitive comparison, so the conf's digest must match the format Md5Utils
		// produces.
		return version.equals(fileVersion);
	}
}
