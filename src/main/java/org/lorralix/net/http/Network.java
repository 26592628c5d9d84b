/*
 * Maps the numeric network type that NetUtils reports for the application context onto
 * NetworkMode.
 */
package org.lorralix.net.http;

import org.lorralix.runtime.RT;
import org.lorralix.util.NetUtils;

/** The device's current connection. */
public final class Network {

	public enum NetworkMode {
		NO_AVALIABLE_NETWORK, WIFI, MOBILE
	}

	private Network() {
	}

	public static NetworkMode getNetworkState() {
		switch (NetUtils.getNetWorkType(RT.application)) {
		case 0:
			return NetworkMode.NO_AVALIABLE_NETWORK;
		case 1:
			return NetworkMode.WIFI;
		// Any code other than 0 or 1 counts as mobile.
		default:
			return NetworkMode.MOBILE;
		}
	}
}
