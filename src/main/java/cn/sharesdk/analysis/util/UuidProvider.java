/*
 * Provides a device UUID that is kept in a locked ".uuid" file in the app storage directory and
 * mirrored in private SharedPreferences, plus a query string built from IMEI, MAC, that UUID and
 * the channel id. getUuid locks the file, reads or repairs its first line, unlocks it unless asked
 * to keep the lock, and caches the result in a static field. readFile and lockFile depend on the
 * file handle that lockFile opens, and unlockFile closes that handle again.
 */
package cn.sharesdk.analysis.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cyvatro.app.AppContextProvider;
import com.cyvatro.app.AppInfo;
import com.cyvatro.log.Logger;
import com.cyvatro.utils.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.UUID;

public class UuidProvider {
	
	private static final String TAG = "UuidProvider";
	/**
	 * Process-wide cache of the query string; an empty value means it has not been built yet.
	 */
	private static String s_fullUrl = "";
	/**
	 * Process-wide UUID cache; once it is non-empty, every instance returns it without touching
	 * the file or the preferences.
	 */
	private static String s_uuid = "";
	
	public static String uuid(Context context) {
		return new UuidProvider(context).getUuid(0, true, false);
	}
	
	public static String uuid(Context context, int timeoutMillis, boolean independent) {
		return new UuidProvider(context).getUuid(timeoutMillis, independent, false);
	}

	/**
	 * Produces "imei=..&mac=..&uuid=..&channelid=..&", with each value URL-encoded and an empty
	 * value after '=' when a source returns nothing; the string ends in '&' so more parameters can
	 * follow it.
	 */
	public static String getUrl(Context context) {
		if (StringUtils.isEmpty(s_fullUrl)) {
			synchronized (s_fullUrl) {
				if (StringUtils.isEmpty(s_fullUrl)) {
					StringBuilder sb = new StringBuilder();
					String tmp = null;
					
					sb.append("imei=");
					tmp = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					if (StringUtils.isNotEmpty(tmp)) {
						sb.append(URLEncoder.encode(tmp));
					}
					
					sb.append("&mac=");
					tmp = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
					if (StringUtils.isNotEmpty(tmp)) {
						sb.append(URLEncoder.encode(tmp));
					}
					
					sb.append("&uuid=");
					// Passes 120 as the lock wait, so the lock is polled for about 120
					// milliseconds; independent=true forces a fallback UUID if the file cannot be
					// used.
					tmp = UuidProvider.uuid(context, 2 * 60, true);
					if (StringUtils.isNotEmpty(tmp)) {
						sb.append(URLEncoder.encode(tmp));
					}
					
					sb.append("&channelid=");
					tmp = AppInfo.getChannelId();
					if (StringUtils.isNotEmpty(tmp)) {
						sb.append(URLEncoder.encode(tmp));
					}
					
					sb.append("&");
					s_fullUrl = sb.toString();
				}
			}
		}
		
		return s_fullUrl;
	}
	
	private static final String PREF_VSLIB_INFO	= ".pref_lib_info";
	private static final String APP_UID			= "app_uid";
	
	/**
	 * A fresh random UUID for each instance, used only when neither the file nor the preferences
	 * give a valid one.
	 */
	private final String DEFAULT_UUID			= UUID.randomUUID().toString();
	private final SharedPreferences _libPref;
	
	private Context mCtx;
	private String _appUid = null;
	private RandomAccessFile _fileHandler	= null;
	private FileLock _fileLock				= null;
	
	public UuidProvider(Context ctx) {
		mCtx = ctx.getApplicationContext();
		
		_libPref = mCtx.getSharedPreferences(
				mCtx.getPackageName() + PREF_VSLIB_INFO,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * A lock wait of 0 or less blocks until the lock is obtained. When independent is false and no
	 * valid UUID is found, "" is returned and the cache stays empty, so the next call tries the
	 * file again.
	 */
	public String getUuid(int lockWaitTimeMs, boolean independent, boolean useLock) {
		
		boolean lockSuccess = false;
		if (StringUtils.isEmpty(s_uuid)) {
			lockSuccess = lockFile(lockWaitTimeMs);
			if (lockSuccess) {
				s_uuid = readFile();
				if (! useLock)
					unlockFile();
			}
			
			// if still failed, then generate one from appUid or DEFAULT_UUID
			if (! isValidUuid(s_uuid)) {
				if (independent) {
					s_uuid = getAppUid();
					if (! isValidUuid(s_uuid)) {
						s_uuid = DEFAULT_UUID;
						this.setAppUid(s_uuid, true);
					}
				} else {
					s_uuid = "";
				}
			} // if still failed
		}
		
        Logger.info(TAG, "UUID is: " + s_uuid);
		return s_uuid;
	}
	
	/**
	 * A string is valid only if it is non-null and UUID.fromString accepts it.
	 */
	private boolean isValidUuid(String uuid) {
		boolean result = false;
		try {
			if (null != uuid) {
				UUID.fromString(uuid);
				result = true;
			}
		} catch(Exception e) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Needs an open, locked _fileHandler. Example: an empty file makes readLine return null, which
	 * is invalid, so the stored appUid (created if missing) is used, and that value is written
	 * back as the first line.
	 */
	private String readFile() {
		String uuid = null;
		boolean isValidUuid = false;
		boolean isUuidEqualsAppUid = false;
		
	    //readUuid
		try {
			_fileHandler.seek(0);
			uuid = _fileHandler.readLine();
			
			isValidUuid = isValidUuid(uuid);
			if (! isValidUuid) {
				uuid = this.getAppUid();
				isUuidEqualsAppUid = isValidUuid(uuid); 
				if (!isUuidEqualsAppUid)
					uuid = DEFAULT_UUID;
			} else {
				isUuidEqualsAppUid = uuid.equals(this.getAppUid());
			}
		} catch (Exception e) {
			// On a read error the lock is released and whatever uuid was found so far is returned,
			// which may be null.
			unlockFile();
			e.printStackTrace();	
			Logger.debug(TAG, "READ EXCEPTION: Wrong while Reading");
			return uuid;
		}
		
		//replace uuid in txt
		try {
			// Keeps the preferences copy equal to the UUID that is being returned.
			if (! isUuidEqualsAppUid) {
				// update appUid
				setAppUid(uuid, true);
			}
			if (! isValidUuid){
				_fileHandler.seek(0);			
				// Writing at offset 0 does not truncate the file, so older trailing bytes can
				// remain; only the first line is ever read back.
				_fileHandler.write((uuid + "\r\n").getBytes());
				Logger.debug(TAG, "REPLACE SUCCESS: " + uuid);
			}
		} catch (Exception e) {
		}
		
		return uuid;
	}
	
	/**
	 * @param lockWaitTimeMs >0 a limited milliseconds to wait,
	 *        otherwise wait until the lock is obtained
	 */
	private boolean lockFile(final int lockWaitTimeMs) {
		long lockTimeBefore  = System.currentTimeMillis();
		long lockTimeLimited = lockTimeBefore + lockWaitTimeMs;
		
		FileChannel channel;
		// If this instance already holds a valid lock, it returns success without locking again.
		if (null == _fileLock || ! _fileLock.isValid()) {
			try {
				if (null == _fileHandler) {
					File extDir = AppContextProvider.getStorageDir(mCtx);
					File theLockfile = new File(extDir, ".uuid");
					_fileHandler = new RandomAccessFile(theLockfile, "rwd");
				}
				if (lockWaitTimeMs > 0) {
					do 
					{
						
						if (null == _fileLock || ! _fileLock.isValid()) {
							channel = _fileHandler.getChannel();
							// tryLock returns null while another process holds the lock, so the
							// loop spins with yield until the deadline.
							_fileLock = channel.tryLock();
						} else {
							break;
						}
						if (System.currentTimeMillis() > lockTimeLimited)
							break;
						Thread.yield();
					} while (true);
				} else {
					channel = _fileHandler.getChannel();
					_fileLock = channel.lock();
				}
				// On failure the file is closed as well, so the next attempt reopens it from
				// scratch.
				if (null == _fileLock || ! _fileLock.isValid()) {
					unlockFile();
					Logger.debug(TAG, "LOCK ERROR: Locked by Others");
				}
			} catch (Exception e) {
				e.printStackTrace();
				unlockFile();
				Logger.debug(TAG, "LOCK EXCEPTION: Wrong while Locking");
			}
		} else {
			Logger.debug(TAG, "LOCK WARNING: Already Locked");
		}
		
		// Success means _fileLock is non-null, because every failure path above goes through
		// unlockFile, which clears it.
		boolean lockSuccess = (null != _fileLock);
		return lockSuccess;
	}
	
	/**
	 * Nulls both the lock and the handle even if release or close throws, so lockFile always
	 * starts fresh afterwards.
	 */
	public void unlockFile() {
		if (null != _fileLock) {
			try {
				_fileLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_fileLock = null;
			}
		}
		if (null != _fileHandler) {
			try {
				_fileHandler.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_fileHandler = null;
			}
		}
	}
	
	/**
	 * Loads the value from preferences lazily; if it is missing or empty, a random UUID is
	 * generated and committed.
	 */
	public String getAppUid() {
		if (null == this._appUid) {
			_appUid = _libPref.getString(APP_UID, null);
			if (StringUtils.isEmpty(_appUid)) {
			    String uuid = UUID.randomUUID().toString();
				setAppUid(uuid, true);
			}
		}
		return _appUid;
	}

	public void setAppUid(String appUid, boolean commit) {
		_appUid = appUid;
		if (commit) {
			SharedPreferences.Editor editor = _libPref.edit();
			editor.putString(APP_UID, _appUid);
			// commit() writes to storage synchronously, before the method returns.
			editor.commit();
		}
	}
	
}
