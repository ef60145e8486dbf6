package com.lordatra.dexpack;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;

public final class ConnectivityReceiver implements IntentFilterCheck {

	private String lastExtraInfo = null;

	public ConnectivityReceiver() {
		ConnectivityManager cm = null;
		decodeString('\u8AB2', 11, 0).intern();
		decodeString('\u0000', 11, 11).intern();
		decodeString('\u1978', 9, 22).intern();
		try {
			if (AppMode.useStoredValues()) {
				lastExtraInfo = PreferenceStore.getString(decodeString('\u8AB2', 11, 0).intern(), null);
			} else {
				cm = (ConnectivityManager) SmiManager.getInstance().getAppContext()
						.getSystemService(decodeString('\u0000', 12, 115).intern());
				if (cm != null) {
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni != null && ni.isConnected() && !(ni.getType() != ConnectivityManager.TYPE_MOBILE)) {
						String connectedNetworkName = ni.getExtraInfo();
						lastExtraInfo = connectedNetworkName;
					}
				} else {
					decodeString('\u3BF2', 23, 31).intern();
					decodeString('\u0000', 28, 127).intern();
				}
			}
		} catch (Exception e) {
			decodeString('\u3BF2', 23, 31).intern();
			e.getMessage();
		}
	}

	@Override
	public final boolean accepts(final Intent intent) {
		boolean result = false;
		String extra = null;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			extra = null;
			if (bundle.containsKey(decodeString('\u0000', 11, 11).intern())) {
				NetworkInfo networkInfo = (NetworkInfo) bundle.getParcelable(decodeString('\u0000', 11, 11).intern());
				decodeString('\u3BF2', 23, 31).intern();
				decodeString('\u99A2', 8, 97).intern();
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					String extraInfo = networkInfo.getExtraInfo();
					extra = extraInfo;
				}
			} else if ((bundle.containsKey(decodeString('\u1978', 9, 22).intern()) ? 1 : 0) == 1) {
				extra = bundle.getString(decodeString('\u1978', 9, 22).intern(), null);
			}
		}
		decodeString('\u3BF2', 23, 31).intern();
		decodeString('\uD22C', 10, 105).intern();
		if (!((extra == null ? 1 : 0) == 1)) {
			int l;
			if (!((extra.isEmpty() ? 1 : 0) == 1)) {
				if ((lastExtraInfo != null ? 1 : 0) == 1) {
					l = (lastExtraInfo.equalsIgnoreCase(extra) ? 1 : 0);
					if (!((l == 0 ? 1 : 0) == 1)) {
						result = false;
					} else {
						result = true;
						lastExtraInfo = extra;
						PreferenceStore.putString(decodeString('\u8AB2', 11, 0).intern(), extra);
					}
				} else {
					result = true;
					lastExtraInfo = extra;
					PreferenceStore.putString(decodeString('\u8AB2', 11, 0).intern(), extra);
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		decodeString('\u3BF2', 23, 31).intern();
		decodeString('\u0000', 31, 54).intern();
		decodeString('\u184F', 12, 85).intern();
		return result;
	}

	private static String decodeString(final char seed, final int len, final int idx) {
		char[] r = new char[len];
		int p = 0;
		while ((p < len ? 0 : 1) != 1) {
			r[p] = (char) (decodeTable[idx + p] ^ p * decodeSeed ^ seed);
			p = p + 1;
		}
		return new String(r);
	}

	private static long decodeSeed = -7217407262951553380L;
	private static char[] decodeTable = new char[]{};
}
