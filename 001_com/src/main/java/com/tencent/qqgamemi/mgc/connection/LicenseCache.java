/*
 * Persists the QT ticket, host list, SSO auth type and SSO identity in a private SharedPreferences
 * file, and keeps them in memory between load and save. load reads every field and then normalize
 * discards all of them unless each one is present and the ticket reports itself complete, so the
 * cache is all-or-nothing. save opens its own editor and writes the in-memory fields back. Ticket
 * byte arrays are stored as Base16 strings, and hosts as one comma-joined string. clear relies on
 * the preferences handle that load sets, so load must run first.
 */
package com.tencent.qqgamemi.mgc.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qqgamemi.mgc.log.ALog;
import com.tencent.qqgamemi.mgc.pb.Base16;
import com.tencent.qqgamemi.srp.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * QT Token信息本地缓存的读写操作
 */
public class LicenseCache {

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

	/**
	 * Every packed host is followed by this divider, including the last. If two hosts serialize to
	 * A and B, the text is "A,B,", and String.split returns [A, B] because it drops trailing empty
	 * strings.
	 */
	private static final String HOST_PACKAGE_DIVIDER = ",";

	private static final ALog.ALogger logger = new ALog.ALogger("ConnectionMgr",
			"LicenseCache");

	private Context mContext;
	private QTTicket mQTTicket;
	private List<NetworkAddress> mHosts;
	private SSOAuthType mAuthType;
	private String mSSOIdentity;

	/**
	 * Assigned only in load; save opens the file separately, but clear uses this handle.
	 */
	private SharedPreferences mPreferences;

	public LicenseCache(Context context) {
		mContext = context;
	}

	public void load() {
		mPreferences = mContext.getSharedPreferences(LICENSE_CACHE_FILE,
				Context.MODE_PRIVATE);
		loadQTTiket();
		mHosts = parseNetworkAddresses(mPreferences.getString(KEY_HOSTS_LIST,
				null));
		mSSOIdentity = mPreferences.getString(KEY_SSO_IDENTITY, null);
		// A missing auth type reads as code 0, the same value save writes for a null type.
		mAuthType = SSOAuthType.fromCode(mPreferences.getInt(KEY_AUTY_TYPE, 0));

		logger.i("load cache: mQTTicket=" + mQTTicket + ", authType="
				+ mAuthType + ", SSOIdentity=" + mSSOIdentity);
		// Runs after every field is read, so callers of load see either a full set of values or
		// all nulls.
		normalize();
	}

	/**
	 * If the host list is empty, the identity is empty, the auth type is null, or the ticket is
	 * null or incomplete, all four fields are nulled together.
	 */
	private void normalize() {
		boolean isOK = true;
		if (CollectionUtils.isEmpty(mHosts))
			isOK = false;
		else if (TextUtils.isEmpty(mSSOIdentity))
			isOK = false;
		else if (mAuthType == null)
			isOK = false;
		else if (mQTTicket == null)
			isOK = false;
		else if (!mQTTicket.isComplete())
			isOK = false;

		if (!isOK) {
			mHosts = null;
			mSSOIdentity = null;
			mAuthType = null;
			mQTTicket = null;
		}
	}

	/**
	 * Works without a prior load. For null hosts or identity the put calls receive null, which
	 * Android's editor treats like removing the key.
	 */
	public void save() {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(LICENSE_CACHE_FILE,
				Context.MODE_PRIVATE).edit();
		saveQTTicket(editor);
		editor.putString(KEY_HOSTS_LIST, packNetworkAddresses(mHosts));
		editor.putInt(KEY_AUTY_TYPE, mAuthType != null ? mAuthType.getCode()
				: 0);
		editor.putString(KEY_SSO_IDENTITY, mSSOIdentity);

		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();

		logger.i("saved cache: mQTTicket=" + mQTTicket + ", authType="
				+ mAuthType + ", SSOIdentity=" + mSSOIdentity);
	}

	/**
	 * A ticket object is built only when a uuid is stored. Its other fields may then be null or 0,
	 * and normalize decides through isComplete whether the ticket is kept.
	 */
	private void loadQTTiket() {
		String uuid = mPreferences.getString(KEY_UUID, null);
		String qtOpenid = mPreferences.getString(KEY_QT_OPEN_ID, null);
		byte[] qtToken = decodeBytes(mPreferences.getString(KEY_QT_TOKEN, null));
		String qtAccessToken = mPreferences.getString(KEY_ACCESS_QT_TOKEN,
				null);
		byte[] qtKey = decodeBytes(mPreferences.getString(KEY_QT_KEY, null));
		long qtTokenExpireSec = mPreferences.getLong(KEY_QT_TOKEN_EXPIRE_SEC,
				0L);

		if (uuid != null) {
			mQTTicket = new QTTicket();
			mQTTicket.uuid = uuid;
			mQTTicket.qtOpenid = qtOpenid;
			mQTTicket.qtToken = qtToken;
			mQTTicket.qtAccessToken = qtAccessToken;
			mQTTicket.qtKey = qtKey;
			mQTTicket.qtTokenExpireSec = qtTokenExpireSec;
		}
	}

	/**
	 * With no ticket, all six ticket keys are removed, so a stale ticket cannot be reloaded next
	 * time.
	 */
	private void saveQTTicket(SharedPreferences.Editor editor) {
		if (mQTTicket != null) {
			editor.putString(KEY_UUID, mQTTicket.getUuid());
			editor.putString(KEY_QT_OPEN_ID, mQTTicket.getQtOpenid());
			editor.putString(KEY_QT_TOKEN, encodeBytes(mQTTicket.getQtToken()));
			editor.putString(KEY_ACCESS_QT_TOKEN, mQTTicket.getQtAccessToken());
			editor.putString(KEY_QT_KEY, encodeBytes(mQTTicket.getQtKey()));
			editor.putLong(KEY_QT_TOKEN_EXPIRE_SEC,
					mQTTicket.getQtTokenExpireSec());
		} else {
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

	public void setQTTicket(QTTicket qtTicket) {
		this.mQTTicket = qtTicket;
	}

	public List<NetworkAddress> getHosts() {
		return mHosts;
	}

	public void setHosts(List<NetworkAddress> hosts) {
		this.mHosts = hosts;
	}

	/**
	 * Returns null for a null or empty list and skips hosts whose serialString is empty. If no
	 * host yields text, the result is "".
	 */
	private String packNetworkAddresses(List<NetworkAddress> hosts) {
		String retText = null;
		if (!CollectionUtils.isEmptyList(hosts)) {
			StringBuilder sb = new StringBuilder();
			for (NetworkAddress host : hosts) {
				String hostStr = host.serialString();
				if (!TextUtils.isEmpty(hostStr)) {
					sb.append(hostStr + HOST_PACKAGE_DIVIDER);
				}
			}

			retText = sb.toString();
		}
		return retText;
	}

	/**
	 * Returns null for null or empty input and drops entries that NetworkAddress.fromString maps
	 * to null, so the list can be shorter than the stored text suggests.
	 */
	private List<NetworkAddress> parseNetworkAddresses(String packageStr) {
		List<NetworkAddress> hosts = null;
		if (!TextUtils.isEmpty(packageStr)) {
			String[] hostStrs = packageStr.split(HOST_PACKAGE_DIVIDER);
			if (!CollectionUtils.isEmptyArray(hostStrs)) {
				hosts = new ArrayList<NetworkAddress>();
				for (String hostStr : hostStrs) {
					NetworkAddress host = NetworkAddress.fromString(hostStr);
					if (host != null) {
						hosts.add(host);
					}
				}
			}
		}
		return hosts;
	}

	/**
	 * Null passes through as null, matching encodeBytes, so an absent key round-trips as a null
	 * array.
	 */
	private byte[] decodeBytes(String base16str) {
		byte[] result = null;
		if (base16str != null)
			result = Base16.decode(base16str);
		return result;
	}

	private String encodeBytes(byte[] data) {
		String result = null;
		if (data != null)
			result = Base16.encode(data);
		return result;
	}

	public SSOAuthType getAuthType() {
		return mAuthType;
	}

	public String getSSOIdentity() {
		return mSSOIdentity;
	}

	public void setAuthType(SSOAuthType mAuthType) {
		this.mAuthType = mAuthType;
	}

	public void setSSOIdentity(String mSSOIdentity) {
		this.mSSOIdentity = mSSOIdentity;
	}

	/**
	 * Empties the whole file but leaves the in-memory fields as they are; a later save would write
	 * them back.
	 */
	public void clear() {
		mPreferences.edit().clear().commit();
	}
}
