/*
 * Keeps the connection's login state (a QT ticket, the server host list, the SSO auth type and the
 * SSO identity) in a private SharedPreferences file across restarts. load reads every key back,
 * then normalize drops all four values unless each is present and the ticket reports itself
 * complete, so callers see either a full set or nothing. Setters change only memory; save writes
 * the current fields back, storing byte arrays as Base16 text and the hosts as one comma-joined
 * string.
 */
package com.tencent.qqgamemi.pbware.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.pbware.pb.Base16;

import java.util.ArrayList;
import java.util.List;

public class LicenseCache {
	private final static String TAG = "LicenseCache";
	
	private static final String LICENSE_CACHE_FILE = "mgc_qt_license_cache_file";
	
	private static final String KEY_UUID = "uuid";
	private static final String KEY_QT_OPEN_ID = "open_id";
	private static final String KEY_QT_TOKEN = "qt_token";
	private static final String KEY_ACCESS_QT_TOKEN = "qt_access_token";
	private static final String KEY_QT_KEY = "qt_key";
	private static final String KEY_QT_TOKEN_EXPIRE_SEC = "qq_token_expire_sec";
	private static final String KEY_HOSTS_LIST = "hosts_list";
	private static final String KEY_AUTY_TYPE = "auth_type";
	private static final String KEY_SSO_IDENTITY = "sso_identity";
	
	private static final String HOST_PACKAGE_DIVIDER = ",";
	
	private Context mContext;
	
	/**
	 * Assigned only by load, so clear needs load to have run first.
	 */
	private SharedPreferences mPreferences;
	
	private QTTicket mQTTicket;
	private List<ServerHost> mHosts;
	private SSOAuthType mAuthType;
	private String mSSOIdentity;
	
	public LicenseCache(Context context) {
		mContext = context;
	}
	
	public void load() {
		mPreferences = mContext.getSharedPreferences(LICENSE_CACHE_FILE, Context.MODE_PRIVATE);
		
		loadQTTiket();
		mHosts = parseServerHostes(mPreferences.getString(KEY_HOSTS_LIST, null));
		mSSOIdentity = mPreferences.getString(KEY_SSO_IDENTITY, null);
		// An absent auth type key is read as code 0, the same value save writes for a null type.
		mAuthType = SSOAuthType.fromCode(mPreferences.getInt(KEY_AUTY_TYPE, 0));
		
		LogUtil.i(TAG, "load cache: mQTTicket=" + mQTTicket 
				+ ", authType=" + mAuthType + ", SSOIdentity=" + mSSOIdentity);
		
		normalize();
	}
	
	/**
	 * All-or-nothing: one missing piece, such as an empty host list, clears the other three as
	 * well.
	 */
	private void normalize() {
		if ((mHosts == null || mHosts.isEmpty())
				|| TextUtils.isEmpty(mSSOIdentity)
				|| mAuthType == null
				|| mQTTicket == null
				|| !mQTTicket.isComplete()) {
			mHosts = null;
			mSSOIdentity = null;
			mAuthType = null;
			mQTTicket = null;
		}
	}
	
	public void save() {
		// Opens the file itself instead of using mPreferences, so save also works on an instance
		// that was never loaded.
		SharedPreferences preferences = mContext.getSharedPreferences(LICENSE_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		saveQTTicket(editor);
		
		editor.putString(KEY_HOSTS_LIST, packServerHostes(mHosts));
		editor.putInt(KEY_AUTY_TYPE, (mAuthType != null ? mAuthType.getCode() : 0));
		editor.putString(KEY_SSO_IDENTITY, mSSOIdentity);
		editor.commit();
		
		LogUtil.i(TAG, "saved cache: mQTTicket=" + mQTTicket 
				+ ", authType=" + mAuthType + ", SSOIdentity=" + mSSOIdentity);
	}

	/**
	 * A ticket is built only when a uuid is stored; other missing keys leave null fields or an
	 * expiry of 0, and normalize then decides through isComplete.
	 */
	private void loadQTTiket() {
		String uuid = mPreferences.getString(KEY_UUID, null);
		String qtOpenid = mPreferences.getString(KEY_QT_OPEN_ID, null);
		byte[] qtToken = decodeBytes(mPreferences.getString(KEY_QT_TOKEN, null));
		String qtAccessToken = mPreferences.getString(KEY_ACCESS_QT_TOKEN, null);
		byte[] qtKey = decodeBytes(mPreferences.getString(KEY_QT_KEY, null));
		long qqTokenExpireSec = mPreferences.getLong(KEY_QT_TOKEN_EXPIRE_SEC, 0);
		
		if (uuid != null) {
			mQTTicket = new QTTicket();
			mQTTicket.uuid = uuid;
			mQTTicket.qtOpenid = qtOpenid;
			mQTTicket.qtToken = qtToken;
			mQTTicket.qtAccessToken = qtAccessToken;
			mQTTicket.qtKey = qtKey;
			mQTTicket.qtTokenExpireSec = qqTokenExpireSec;
		}
	}
	
	private void saveQTTicket(SharedPreferences.Editor editor) {
		if (mQTTicket != null) 
		{
			editor.putString(KEY_UUID, mQTTicket.getUuid());
			editor.putString(KEY_QT_OPEN_ID, mQTTicket.getQtOpenid());
			editor.putString(KEY_QT_TOKEN, encodeBytes(mQTTicket.getQtToken()));
			editor.putString(KEY_ACCESS_QT_TOKEN, mQTTicket.getQtAccessToken());
			editor.putString(KEY_QT_KEY, encodeBytes(mQTTicket.getQtKey()));
			editor.putLong(KEY_QT_TOKEN_EXPIRE_SEC, mQTTicket.getQtTokenExpireSec());
		}
		else
		{
			// Without a ticket the old ticket keys are removed, so a later load finds no uuid and
			// builds no ticket.
			editor.remove(KEY_UUID);
			editor.remove(KEY_QT_OPEN_ID);
			editor.remove(KEY_QT_TOKEN);
			editor.remove(KEY_ACCESS_QT_TOKEN);
			editor.remove(KEY_QT_KEY);
			editor.remove(KEY_QT_TOKEN_EXPIRE_SEC);
		}
	}
	
	public QTTicket getQtTicket() {
		return mQTTicket;
	}
	
	public void setQTTicket(QTTicket ticket) {
		mQTTicket = ticket;
	}
	
	public List<ServerHost> getHosts() {
		return mHosts;
	}
	
	public void setHosts(List<ServerHost> hosts) {
		mHosts = hosts;
	}
	
	private String packServerHostes(List<ServerHost> addrsList) {
		// An empty or null list is saved as null, which later loads back as null.
		if ((addrsList == null || addrsList.isEmpty())) return null;
		
		StringBuilder sb = new StringBuilder();
		for (ServerHost addr : addrsList) {
			String serialValue = addr.getAddress();
			if (!TextUtils.isEmpty(serialValue)) {
				// Every address gets a trailing divider, so addresses "a" and "b" give "a,b,".
				// Empty addresses are skipped, so a list holding only such hosts packs to "".
				sb.append(serialValue + HOST_PACKAGE_DIVIDER);
			}
		}
		
		return sb.toString();
	}
	
	private List<ServerHost> parseServerHostes(String serialValue) {
		if (TextUtils.isEmpty(serialValue)) return null;
		
		// String.split drops trailing empty strings, so "a,b," yields two segments, not three.
		String[] array = serialValue.split(HOST_PACKAGE_DIVIDER);
		// Reached for input made only of dividers, such as ",", which splits to an empty array.
		if (array.length == 0) return null;

		List<ServerHost> addrs = new ArrayList<ServerHost>();
		for (String segm : array) {
			// Segments that ServerHost.fromString turns into null are dropped, so the result can
			// be an empty list.
			ServerHost addr = ServerHost.fromString(segm);
			if (addr != null) {
				addrs.add(addr);
			}
		}
		
		return addrs;
	}
	
	private byte[] decodeBytes(String value) {
		if (value == null) return null;
		return Base16.decode(value);
	}
	
	private String encodeBytes(byte[] value) {
		if (value == null) return null;
		return Base16.encode(value);
	}
	
	public SSOAuthType getAuthType() {
		return mAuthType;
	}
	
	public String getSSOIdentity() {
		return mSSOIdentity;
	}
	
	public void setAuthType(SSOAuthType authType) {
		mAuthType = authType;
	}
	
	public void setSSOIdentity(String SSOIdentity) {
		mSSOIdentity = SSOIdentity;
	}
	
	public void clear() {
		// Empties the whole file, but the fields in memory keep their values until load runs
		// again.
		mPreferences.edit().clear().commit();
	}
}
