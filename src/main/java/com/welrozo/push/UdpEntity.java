/*
 * Holds one push server's ip, port and ttl plus the client id, filled by HupuUdpInterface from its
 * cache or from a reply.
 */
package com.welrozo.push;

public class UdpEntity {
	public UdpEntity(String mip,short mport,int mttl,String mClientId){
		this.server_ip = mip;
		this.port = mport;
		this.ttl = mttl;
		this.clientId = mClientId;
	}
	private String clientId = "";
	private String server_ip;
	private short port;
	/**
	 * From the cache this is the stored millisecond value; from a fresh reply it is the raw ttl,
	 * before the times-1000 scaling.
	 */
	private int ttl;
	
	public String getClientId() {
		return clientId;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public String getServer_ip() {
		return server_ip;
	}
	
	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}
	
	public short getPort() {
		return port;
	}
	
	public void setPort(short port) {
		this.port = port;
	}
	
	public int getTtl() {
		return ttl;
	}
	
	public void setTtl(int ttl) {
		this.ttl = ttl;
	}
	
	
}
