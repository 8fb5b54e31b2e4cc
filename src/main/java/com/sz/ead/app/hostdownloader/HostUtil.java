/*
 * Keeps the app's host configuration (HTTP and HTTPS addresses, service entries and download URLs)
 * in static state, seeded from an encoded asset and kept on storage as the files 1.xml (main) and
 * 2.xml (secondary). init decodes the asset into mMainHostItem, stores it, fetches the main item's
 * download URLs on a background thread once a network is up, and scans USB or SD storage for a
 * local config. Downloaded, locally found or pushed configs are compared by version with the saved
 * files and either replace the main item, become the secondary item, or are merged into it.
 * mDownloadXml records which kind of fetch is in flight and steers writeToFile, download and
 * saveXml, while mHandler repeats the secondary fetch every 15 minutes until uninit. Callers read
 * the current picks through getHttp, getHttps and getService and rotate them with changeHttp and
 * changeHttps.
 */
package com.sz.ead.app.hostdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.setting.settingservice.SettingManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class HostUtil {

	/**
	 * Set by init; every method that touches storage, services or broadcasts needs init to have
	 * run first.
	 */
	private static Context mContext;
	/**
	 * Set by uninit and checked before each URL in download, so a running loop ends before its
	 * next attempt rather than mid-request.
	 */
	private static boolean isStopped = false;
	private static ConnectivityManager mConnectivityManager;
	private static String mDevName;
	private static String mPackagename;
	private static SettingManager mSetting;
	/**
	 * Key handed to every TripleDESHelper here, for decoding stored or received text and encoding
	 * text before it is saved.
	 */
	static String PRIVATE_KEY = "PLACEHOLDER_KEY0";
	/**
	 * Encoded text of the main config (1.xml); init treats it being non-empty as proof that the
	 * asset was read.
	 */
	private static String mStrEncode = "";
	/**
	 * Encoded text of the incoming candidate config, written by saveXml, setHostItem and
	 * createHostXml and saved by the caller.
	 */
	private static String mTempStrEncode = "";
	private static String mSubStrEncode = "";
	private static String mStrDecode = "";
	private static String mSubStrDecode = "";
	/**
	 * 1.xml and 2.xml are the saved files; 3.xml is only ever used as a mode value in
	 * mDownloadXml, never passed to writeToFile.
	 */
	private static String mFirstXml = "1.xml";
	private static String mSecondXml = "2.xml";
	private static String mThirdXml = "3.xml";
	/**
	 * Storage directory for the two files; init points it at this package, and setHostItem can
	 * repoint it at another package.
	 */
	private static String mPath = "";
	/**
	 * Decoded bytes of the most recent config from the asset, a download, a local scan or a push;
	 * saveXml parses whatever it holds.
	 */
	private static ByteBuffer mBuffer;
	/**
	 * Empty until init; "2.xml" means the main item's URLs are being fetched, "3.xml" means a
	 * secondary fetch or a push, and in both modes writeToFile overwrites existing files.
	 */
	private static String mDownloadXml = "";
	/**
	 * Host name resolved before each download as a check that name resolution works.
	 */
	private static String mTestUrl = "www.baidu.com";
	private static Receiver mReceiver = new Receiver();
	/**
	 * Set when a fetch is started and cleared only when the name check fails, so network
	 * broadcasts start a fetch only before the first one or after such a failure.
	 */
	private static boolean isStartFetch = false;

	/**
	 * Scratch slot for a candidate config before it is compared by version.
	 */
	private static HostItem mTempHostItem = null;
	private static HostItem mMainHostItem = null;
	private static HostItem mSubHostItem = null;

	/**
	 * Entries from the main item come first and those of the secondary item are appended after
	 * them; mCurHttp and mCurHttps hold the current picks.
	 */
	private static ArrayList<String> mHttp = new ArrayList<String>();
	private static ArrayList<String> mHttps = new ArrayList<String>();
	private static ArrayList<String> mServices = new ArrayList<String>();
	private static String mCurHttp = "";
	private static String mCurHttps = "";
	private static HttpDownloader mHttpDownloader;

	/**
	 * Order matters: getDefaultHost fills mStrEncode, which gates the rest, and mDownloadXml must
	 * be "2.xml" before startFetch so results are judged against the main item.
	 */
	public static void init(Context context) {
		mContext = context;
		mSetting = (SettingManager) mContext.getSystemService("setting");

		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		mPackagename = mContext.getPackageName();
		mPath = "/sdcard/Android/data/" + mPackagename + "/";
		isStopped = false;
		mBuffer = getDefaultHost();
		Log.d(Constant.TAG, "APP_VERSION:" + Constant.APP_VERSION);

		getDevName();
		register();
		sendBroadcast();
		if (!TextUtils.isEmpty(mStrEncode)) {
			mMainHostItem = PullParse.parseHost(mBuffer, mPackagename);
			// mDownloadXml is still empty here, so if 1.xml already exists writeToFile keeps the
			// saved copy whenever its version is equal or newer and makes it mMainHostItem.
			writeToFile(mStrEncode, mFirstXml);
			getInfo();
			mDownloadXml = mSecondXml;
			startFetch(mMainHostItem.getUrl());
			// Runs on this thread while the fetch runs on its own; a config found on USB or SD
			// goes through saveXml.
			scanDevice();
		}

	}

	/**
	 * An Error thrown by the setting service is only logged, and mDevName falls back to an empty
	 * string, never null.
	 */
	private static void getDevName() {
		SettingManager settingManager;
		try {
			settingManager = (SettingManager) mContext.getSystemService("setting");
			mDevName = settingManager.getDevName();
		} catch (Error e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mDevName))
			mDevName = "";
		Log.d(Constant.TAG, "mDevName:" + mDevName);
	}

	/**
	 * One receiver is registered under two filters; the single unregisterReceiver in uninit
	 * removes both registrations.
	 */
	public static void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.ethernet.ETH_STATE_CHANGED");
		mContext.registerReceiver(mReceiver, filter);
		// The system sends ACTION_MEDIA_MOUNTED with a file:// data URI.
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addDataScheme("file");
		mContext.registerReceiver(mReceiver, mediaFilter);
	}

	public static void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.sz.ead.app.hostdownloader.packageName");
		intent.putExtra("packageName", mPackagename);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Reads at most 10240 bytes in one read; String.trim strips the trailing NUL padding of the
	 * unused buffer. On an I/O failure it returns null and mStrEncode stays empty, so init skips
	 * everything after the check.
	 */
	private static ByteBuffer getDefaultHost() {
		AssetManager am = null;
		InputStream is = null;
		byte[] b = new byte[1024 * 10];
		ByteBuffer buffer = null;
		try {
			am = mContext.getAssets();
			is = am.open(mFirstXml);
			is.read(b);
			is.close();

			mStrEncode = new String(b);
			mStrEncode = mStrEncode.trim();
			Log.d(Constant.TAG, "read:" + mStrEncode);
			mStrDecode = decode(mStrEncode);
			buffer = ByteBuffer.wrap(mStrDecode.getBytes());

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		return buffer;
	}

	private static String decode(String string) {
		TripleDESHelper helper = new TripleDESHelper(PRIVATE_KEY);
		String strDecode = helper.decode(string);
		Log.d(Constant.TAG, "decode:" + strDecode);

		return strDecode;
	}

	/**
	 * makeFilePath already writes strContent into a missing file, so the else branch normally
	 * decides. Outside modes 2.xml and 3.xml the saved file is overwritten only when mMainHostItem
	 * is newer: main 5 over saved 3 overwrites, while main 3 against saved 5 makes the saved item
	 * the main one.
	 */
	public static void writeToFile(String strContent, String fileName) {
		makeFilePath(strContent, fileName);
		String strFilePath = mPath + fileName;
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				Log.d(Constant.TAG, "Create the file:" + strFilePath);
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream stream = new FileOutputStream(file);
				stream.write(strContent.getBytes());
				stream.close();
			} else {
				if (mDownloadXml.equals(mSecondXml) || mDownloadXml.equals(mThirdXml)) {
					Log.d(Constant.TAG, "mDownloadXml:" + mDownloadXml + ", fileName:" + fileName);
					FileOutputStream stream = new FileOutputStream(file);
					stream.write(strContent.getBytes());
					stream.close();

				} else {
					mTempHostItem = PullParse.parseHost(getSavedHost(mPath, fileName), mPackagename);
					if (mMainHostItem.getVersion() > mTempHostItem.getVersion()) {

						FileOutputStream stream = new FileOutputStream(file);
						stream.write(strContent.getBytes());
						stream.close();
					} else {
						mMainHostItem = new HostItem(mTempHostItem);
					}
				}

			}

		} catch (Exception e) {
			Log.e(Constant.TAG, "Error on write File:" + e);
		}
	}

	public static File makeFilePath(String strContent, String fileName) {
		File file = null;
		Log.d(Constant.TAG, "fileName:" + fileName);
		makeRootDirectory(mPath);
		try {
			file = new File(mPath + fileName);
			if (!file.exists()) {
				file.createNewFile();
				FileOutputStream stream = new FileOutputStream(file);
				stream.write(strContent.getBytes());
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * mkdir creates only the last directory level, so the parents of mPath must already exist.
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			Log.i("error:", e + "");
		}
	}

	/**
	 * Besides returning the decoded bytes, it records the encoded and decoded text in the
	 * secondary fields for 2.xml and in the main fields for any other name. It returns null when
	 * the file cannot be read.
	 */
	private static ByteBuffer getSavedHost(String path, String name) {
		byte[] b = new byte[1024 * 10];
		ByteBuffer buffer = null;
		File file;
		try {

			file = new File(path + name);
			InputStream infile = new FileInputStream(file);
			infile.read(b);
			infile.close();

			String strEncode = new String(b);
			strEncode = strEncode.trim();
			Log.d(Constant.TAG, "read:" + strEncode);
			if (name.equals(mSecondXml)) {
				mSubStrEncode = strEncode;
			} else {
				mStrEncode = strEncode;
			}

			String strDecode = decode(strEncode);
			if (name.equals(mSecondXml)) {
				mSubStrDecode = strDecode;
			} else {
				mStrDecode = strDecode;
			}

			buffer = ByteBuffer.wrap(strDecode.getBytes());

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		return buffer;
	}

	/**
	 * Appends rather than replaces, and takes the first HTTP and HTTPS entries as current, so the
	 * main item must have at least one of each.
	 */
	private static void getInfo() {
		mHttp.addAll(mMainHostItem.getHttp());
		mCurHttp = mHttp.get(0);
		mHttps.addAll(mMainHostItem.getHttps());
		mCurHttps = mHttps.get(0);
		mServices.addAll(mMainHostItem.getService());
	}

	/**
	 * USB storage is preferred over the SD card; saveXml runs only when LocalReader returned a
	 * buffer.
	 */
	private static void scanDevice() {
		ByteBuffer buffer = null;
		Log.d(Constant.TAG, "USB:" + DevicePath.isUSBMounted(mContext));
		Log.d(Constant.TAG, "SD:" + DevicePath.isExternalSdcardMounted(mContext));
		if (DevicePath.isUSBMounted(mContext)) {
			buffer = LocalReader.scanFile(DevicePath.getUSBPath(mContext));
		} else if (DevicePath.isExternalSdcardMounted(mContext)) {
			buffer = LocalReader.scanFile(DevicePath.getExternalSdcardPath(mContext));
		}
		if (buffer != null) {
			mBuffer = buffer;
			saveXml();
		}
	}

	/**
	 * A wired link reported by SettingManager counts as connected without asking
	 * ConnectivityManager; with no link and no available network isStartFetch stays false, so a
	 * later broadcast retries.
	 */
	private static void startFetch(ArrayList<String> downloadUrl) {
		boolean isEthHWConnected = mSetting.getEthMagHWConnected();
		Log.d(Constant.TAG, "isEthHWConnected:" + isEthHWConnected);

		NetworkInfo networkInfo = null;
		if (isEthHWConnected) {
			isStartFetch = true;
			startDownloadUrl(downloadUrl);
		} else {
			networkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				isStartFetch = true;
				startDownloadUrl(downloadUrl);
			}
		}
	}

	public static String getIPByName(String hostName) throws UnknownHostException {
		InetAddress addr = InetAddress.getByName(hostName);
		return addr.getHostAddress();
	}

	private static void startDownloadUrl(final ArrayList<String> downloadUrl) {
		mHttpDownloader = new HttpDownloader();
		Runnable downloadNetFetch = new Runnable() {

			@Override
			public void run() {
				// Skip the download when name resolution is not working yet; the next network change retries
				try {
					getIPByName(mTestUrl);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					isStartFetch = false;
					return;
				}
				// Holding the class lock keeps download threads from running at the same time over
				// the shared lists and items.
				synchronized (HostUtil.class) {
					download(downloadUrl);
				}

			}
		};
		new Thread(downloadNetFetch).start();
	}

	/**
	 * Tries the URLs in order and stops at the first one that yields a buffer. In mode 2.xml a
	 * result newer than the main item either replaces it (force "1") or is saved as 2.xml with its
	 * entries appended; any other mode hands the buffer to saveXml.
	 */
	private static void download(ArrayList<String> downloadUrl) {
		for (int i = 0; i < downloadUrl.size(); i++) {
			boolean isSucceed = false;
			if (isStopped) {
				break;
			}
			Log.d(Constant.TAG, "download url:" + downloadUrl.get(i) + "," + "i:" + i);
			mBuffer = mHttpDownloader.download(downloadUrl.get(i));

			if (!mDownloadXml.equals(mSecondXml)) {
				if (mBuffer != null) {
					saveXml();
					isSucceed = true;
				}
			} else {
				if (mBuffer != null) {
					mSubHostItem = PullParse.parseHost(mBuffer, mPackagename);
					mSubStrEncode = mHttpDownloader.getStrEncode();
					// Example: main version 3 and a downloaded version 4 with force "0" give a
					// 2.xml holding version 4, with mHttp listing main's addresses and then the
					// new ones.
					if (mSubHostItem.getVersion() > mMainHostItem.getVersion()) {
						if (mSubHostItem.getForce().equals("1")) {
							writeToFile(mSubStrEncode, mFirstXml);
							mMainHostItem = new HostItem(mSubHostItem);
							mHttp.clear();
							mHttps.clear();
							mServices.clear();
							mHttp.addAll(mMainHostItem.getHttp());
							mHttps.addAll(mMainHostItem.getHttps());
							mServices.addAll(mMainHostItem.getService());
							mCurHttp = mHttp.get(0);
							mCurHttps = mHttps.get(0);
						} else {
							writeToFile(mSubStrEncode, mSecondXml);
							mHttp.addAll(mSubHostItem.getHttp());
							mHttps.addAll(mSubHostItem.getHttps());
							mServices.addAll(mSubHostItem.getService());
						}
						// The handler switches to mode 3.xml, fetches the secondary item's URLs
						// and repeats every 15 minutes.
						mHandler.sendEmptyMessage(0);
					}
					isSucceed = true;
				}

				// No URL answered: the hosts of the saved 2.xml
				if (!isSucceed && i == downloadUrl.size() - 1) {
					ByteBuffer buffer = getSavedHost(mPath, mSecondXml);
					if (buffer != null) {
						mSubHostItem = PullParse.parseHost(buffer, mPackagename);
						mHttp.addAll(mSubHostItem.getHttp());
						mHttps.addAll(mSubHostItem.getHttps());
						mServices.addAll(mSubHostItem.getService());
						mHandler.sendEmptyMessage(0);
					}
				}

			}

			if (isSucceed) {
				break;
			}
		}
	}

	/**
	 * Re-encodes the candidate for storage, then reloads both items from disk. With no secondary
	 * item (version 0) a newer candidate replaces 1.xml and restarts the main fetch. Otherwise a
	 * candidate newer than the secondary item either replaces the main item and deletes 2.xml
	 * (force "1"), or shifts: main 2, secondary 5 and candidate 7 give 1.xml holding version 5 and
	 * 2.xml holding version 7.
	 */
	private static void saveXml() {
		mTempHostItem = PullParse.parseHost(mBuffer, mPackagename);
		if (mTempHostItem == null)
			return; // not a config for this package
		mTempStrEncode = new TripleDESHelper(PRIVATE_KEY).encode(new String(mBuffer.array()));
		mMainHostItem = PullParse.parseHost(getSavedHost(mPath, mFirstXml), mPackagename);
		mSubHostItem = PullParse.parseHost(getSavedHost(mPath, mSecondXml), mPackagename);
		if (mSubHostItem.getVersion() == 0) {
			if (mTempHostItem.getVersion() > mMainHostItem.getVersion()) {
				writeToFile(mTempStrEncode, mFirstXml);
				mMainHostItem = new HostItem(mTempHostItem);
				mHttp.clear();
				mHttps.clear();
				mServices.clear();
				mHttp.addAll(mMainHostItem.getHttp());
				mHttps.addAll(mMainHostItem.getHttps());
				mServices.addAll(mMainHostItem.getService());
				mCurHttp = mHttp.get(0);
				mCurHttps = mHttps.get(0);
				mDownloadXml = mSecondXml;
				// Drops the pending 15-minute messages, because the fetch restarted below goes
				// back to the main item's URLs.
				mHandler.removeCallbacksAndMessages(null);
				startDownloadUrl(mMainHostItem.getUrl());
			}
		} else {
			if (mTempHostItem.getVersion() > mSubHostItem.getVersion()) {
				if (mTempHostItem.getForce().equals("1")) {
					writeToFile(mTempStrEncode, mFirstXml);
					deleteFile(mSecondXml);
					mMainHostItem = new HostItem(mTempHostItem);
					mHttp.clear();
					mHttps.clear();
					mServices.clear();
					mHttp.addAll(mMainHostItem.getHttp());
					mHttps.addAll(mMainHostItem.getHttps());
					mServices.addAll(mMainHostItem.getService());
					mCurHttp = mHttp.get(0);
					mCurHttps = mHttps.get(0);
					mDownloadXml = mSecondXml;
					mHandler.removeCallbacksAndMessages(null);
					startDownloadUrl(mMainHostItem.getUrl());
				} else {
					mMainHostItem = new HostItem(mSubHostItem);
					mSubHostItem = new HostItem(mTempHostItem);
					mStrEncode = mSubStrEncode;
					mSubStrEncode = mTempStrEncode;
					writeToFile(mStrEncode, mFirstXml);
					writeToFile(mSubStrEncode, mSecondXml);
					mHttp.clear();
					mHttps.clear();
					mServices.clear();
					mHttp.addAll(mMainHostItem.getHttp());
					mHttps.addAll(mMainHostItem.getHttps());
					mServices.addAll(mMainHostItem.getService());
					mHttp.addAll(mSubHostItem.getHttp());
					mHttps.addAll(mSubHostItem.getHttps());
					mServices.addAll(mSubHostItem.getService());
					mCurHttp = mHttp.get(0);
					mCurHttps = mHttps.get(0);
				}

			}
		}
	}

	private static void deleteFile(String fileName) {
		File file = new File(mPath + fileName);
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Removing pending messages ends the periodic secondary fetch; a download already running
	 * stops before its next URL.
	 */
	public static void uninit() {
		isStopped = true;
		mDevName = null;
		mHandler.removeCallbacksAndMessages(null);
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	public static String getHttp() {

		return mCurHttp;
	}

	public static String getHttps() {

		return mCurHttps;
	}

	/**
	 * Joins the entries with "|": ["a","b"] gives "a|b", and an empty list gives "".
	 */
	public static String getService() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mServices.size(); i++) {
			buffer.append(mServices.get(i));
			if (i != mServices.size() - 1) {
				buffer.append("|");
			}
		}
		return buffer.toString();
	}

	/**
	 * Moves to the entry after the first one equal to mCurHttp, wrapping around: [A,B,C] with C
	 * current gives A. A current value that is missing from the list stays unchanged.
	 */
	public static void changeHttp() {

		for (int i = 0; i < mHttp.size(); i++) {
			if (mCurHttp.equals(mHttp.get(i))) {
				if (i == mHttp.size() - 1) {
					mCurHttp = mHttp.get(0);
				} else {
					mCurHttp = mHttp.get(i + 1);
				}
				break;
			}
		}

	}

	public static void changeHttps() {
		Log.d(Constant.TAG, "mHttps size:" + mHttps.size());
		for (int i = 0; i < mHttps.size(); i++) {
			if (mCurHttps.equals(mHttps.get(i))) {
				if (i == mHttps.size() - 1) {
					mCurHttps = mHttps.get(0);
				} else {
					mCurHttps = mHttps.get(i + 1);
				}
				break;
			}
		}
	}

	/**
	 * Entry point for a config pushed for a package. ".." as packageName resolves outside the data
	 * folder and is rejected, as is a missing directory. On success mPackagename and mPath switch
	 * to that package for all later calls, and the mode becomes 3.xml.
	 */
	public static void setHostItem(String strEncode, String packageName) {
		Log.d(Constant.TAG, "setHostItem:" + packageName);
		Log.d(Constant.TAG, "strEncode:" + strEncode);
		String dataFolder = "/sdcard/Android/data/";
		String path = dataFolder + packageName + "/";
		if (!isInsideFolder(dataFolder, path))
			return;
		if (!isFileExists(path))
			return;
		mPackagename = packageName;
		mPath = path;
		mTempStrEncode = strEncode;
		mDownloadXml = mThirdXml;
		String strDecode = decode(strEncode);
		Log.d(Constant.TAG, "strDecode:" + strDecode);
		mBuffer = ByteBuffer.wrap(strDecode.getBytes());
		mTempHostItem = PullParse.parseHost(mBuffer, packageName);
		handlerPush();
	}

	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			// Adding the separator keeps a sibling such as ".../data2" from passing a plain prefix
			// test and requires the target to lie strictly inside the base.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean isFileExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Equal versions merge the pushed entries into the saved secondary item and save the
	 * re-serialized result; a newer push is saved as sent; an older one is ignored. Mode 3.xml
	 * makes writeToFile overwrite 2.xml.
	 */
	private static void handlerPush() {
		mSubHostItem = PullParse.parseHost(getSavedHost(mPath, mSecondXml), mPackagename);
		Log.d(Constant.TAG, "mSubHostItem Version:" + mSubHostItem.getVersion());
		Log.d(Constant.TAG, "mTempHostItem Version:" + mTempHostItem.getVersion());
		if (mTempHostItem.getVersion() == mSubHostItem.getVersion()) {
			insertXmlInfo(mTempHostItem, mSubHostItem);
			writeToFile(mTempStrEncode, mSecondXml);
		} else if (mTempHostItem.getVersion() > mSubHostItem.getVersion()) {
			writeToFile(mTempStrEncode, mSecondXml);
		}
	}

	/**
	 * createHostXml must run here, before the caller's writeToFile, because it replaces
	 * mTempStrEncode with the merged text.
	 */
	private static void insertXmlInfo(HostItem tmpHostItem, HostItem hostItem) {
		hostItem.insertHttp(tmpHostItem);
		hostItem.insertHttps(tmpHostItem);
		hostItem.insertServices(tmpHostItem);
		hostItem.insertUrl(tmpHostItem);
		createHostXml(hostItem);
	}

	/**
	 * Rebuilds the config XML from the item and encodes it into mTempStrEncode. A version-0 item
	 * or a serializer failure leaves mTempStrEncode holding the text that was pushed.
	 */
	private static void createHostXml(HostItem hostItem) {
		int i;
		if (hostItem.getVersion() == 0)
			return;
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "config");

			serializer.startTag(null, "packagename");
			serializer.text(mPackagename);
			serializer.endTag(null, "packagename");

			serializer.startTag(null, "version");
			serializer.text(String.valueOf(hostItem.getVersion()));
			serializer.endTag(null, "version");

			serializer.startTag(null, "isForced");
			serializer.text(hostItem.getForce());
			serializer.endTag(null, "isForced");

			serializer.startTag(null, "services");
			for (i = 0; i < hostItem.getService().size(); i++) {
				serializer.startTag(null, "service");
				serializer.text(hostItem.getService().get(i));
				serializer.endTag(null, "service");
			}

			serializer.endTag(null, "services");

			serializer.startTag(null, "http1");
			for (i = 0; i < hostItem.getHttp().size(); i++) {
				serializer.startTag(null, "http");
				serializer.text(hostItem.getHttp().get(i));
				serializer.endTag(null, "http");
			}
			serializer.endTag(null, "http1");

			serializer.startTag(null, "http2");
			for (i = 0; i < hostItem.getHttps().size(); i++) {
				serializer.startTag(null, "https");
				serializer.text(hostItem.getHttps().get(i));
				serializer.endTag(null, "https");
			}
			serializer.endTag(null, "http2");

			serializer.startTag(null, "DownloadUrls");
			for (i = 0; i < hostItem.getUrl().size(); i++) {
				serializer.startTag(null, "DownloadUrl");
				serializer.text(hostItem.getUrl().get(i));
				serializer.endTag(null, "DownloadUrl");
			}
			serializer.endTag(null, "DownloadUrls");

			serializer.endTag(null, "config");
			serializer.endDocument();
			String serializerStr = writer.toString();
			Log.d(Constant.TAG, "serializerStr:" + serializerStr);
			TripleDESHelper helper = new TripleDESHelper(PRIVATE_KEY);
			mTempStrEncode = helper.encode(serializerStr);

			Log.d(Constant.TAG, "getString:" + mTempStrEncode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The network actions start a fetch only when none is active and init produced a main item; a
	 * media mount rescans local storage.
	 */
	static class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.net.ethernet.ETH_STATE_CHANGED".equals(intent.getAction())) {
				Log.d(Constant.TAG, "ETH_STATE_CHANGED_ACTION--------------------");
				// 以太网状态改变
				if (!isStartFetch && mMainHostItem != null) {
					startFetch(mMainHostItem.getUrl());
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				Log.d(Constant.TAG, "CONNECTIVITY_ACTION--------------------");
				// 网络状态改变
				if (!isStartFetch && mMainHostItem != null) {
					startFetch(mMainHostItem.getUrl());
				}
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				Log.d(Constant.TAG, "ACTION_MEDIA_MOUNTED--------------------");
				scanDevice();
			}
		}

	}

	/**
	 * Every message sets mode 3.xml before fetching the secondary item's URLs, then schedules the
	 * next run 900000 ms later; removeCallbacksAndMessages in saveXml and uninit ends the cycle.
	 */
	static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mDownloadXml = mThirdXml;
			startDownloadUrl(mSubHostItem.getUrl());

			mHandler.sendEmptyMessageDelayed(0, 15 * 60 * 1000);
		}
	};

}
