/*
 * Pairs message text with an optional sender address. toString joins them with a space and prints
 * "null" when no address is set.
 */
package com.midenor.fc.util.udp;

import java.net.InetAddress;

public final class UdpMessage {
	private String content;
	private InetAddress address;

	public UdpMessage(String content) {
		this(content, null);
	}

	public UdpMessage(String content, InetAddress address) {
		this.address = address;
		this.content = content;
	}

	public final String getContent() {
		return this.content;
	}

	@Override
	public final String toString() {
		return this.address + " " + this.content;
	}
}
