/*
 * Marks which connector MinaService last opened: UDP or TCP.
 */
package com.zenlavex.rf.mina;

/**
 * 与网关的连接方式:局域网内UDP,外网TCP
 */
public enum SocketType {
	UDP, TCP
}
