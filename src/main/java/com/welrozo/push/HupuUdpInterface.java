/*
 * Gets the address of a push server by asking a fixed redirect host over UDP, and caches the
 * answer in SharedPreferencesMgr. getUdpData is the entry point: while the cache is fresh it
 * rebuilds the entry from it. Otherwise data opens a socket and sends the request, and receive
 * waits on that socket, decodes the reply, stores it and closes the socket. The static clientId is
 * set by getUdpData, and both steps read it.
 */
package com.welrozo.push;

import android.content.Context;

import com.pyj.common.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class HupuUdpInterface {
	private static int rd_port = 12121;
 	private static String rd_server = "redir.push.example";
 	/**
 	 * Device id from the latest getUdpData call; it is written into the request and into the
 	 * cached entry.
 	 */
 	private static String clientId = "";
 	/**
 	 * Fixed value sent as the first four bytes of every request.
 	 */
 	private static int sequence = 12345678;
 	private final Object udpLock = new Object();
 	private static String udpPrefile = "udp_file";
 	private Context mcontext;
	public static UdpEntity getUdpData(Context context){
 		UdpEntity udpEntity = null;
 		clientId = DeviceInfo.getDeviceInfo(context);
 		SharedPreferencesMgr.init(context, udpPrefile);
 		// An empty device id skips both the cache and the network, so null is returned.
 		if (!"".equals(clientId)) {
 			// The cache counts only while the time since curtime is strictly between zero and the
 			// stored millisecond ttl. With ttl "300000" that is 1 to 299999 ms. If getLong returns
 			// its default, the left currentTimeMillis was read first, so the difference is zero or
 			// less and the network path runs.
 			if((System.currentTimeMillis() - SharedPreferencesMgr.getLong("curtime", System.currentTimeMillis()) > 0) && (System
					.currentTimeMillis()
					- SharedPreferencesMgr.getLong("curtime", System.currentTimeMillis()) < Integer.parseInt(SharedPreferencesMgr.getString("ttl", "0")))){
	 			udpEntity = new UdpEntity(SharedPreferencesMgr.getString("server_ip", ""),  Short.parseShort(SharedPreferencesMgr.getString("port", "0")),  Integer.parseInt(SharedPreferencesMgr.getString("ttl", "0")),  SharedPreferencesMgr.getString("clientId", ""));
 			}else{
 				udpEntity = receive(data(),udpEntity);
 			}
 		}
		return udpEntity;
	}
	
	private static byte[] send_buffer;
	/**
	 * A null buffer sends nothing; an IOException returns null instead of the socket.
	 */
	public DatagramSocket send(DatagramSocket socket,InetAddress server,byte[] buffer){
		DatagramPacket dataSend ;
		if(buffer != null){
			dataSend = new DatagramPacket(buffer, buffer.length, server,rd_port);
			try {
				socket.send(dataSend);
			} catch (IOException e) {
				socket = null;
			}
		}
		return socket;
	}
	
	 /**
	  * A 96-byte packet made on the first receive and reused afterwards.
	  */
	 static DatagramPacket dataReceive;
	 
	 DatagramPacket dataSent ;
	/**
	 * Returns the socket still open once the request is sent; on any failure it closes the socket
	 * and returns null.
	 */
	private static DatagramSocket data(){
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			
		} catch (SocketException e) {
			e.printStackTrace(); 
			return null;
		} 
		
		InetAddress server;
		try { 
			server = InetAddress.getByName(rd_server);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			socket.close();
			return null; 
		}catch(RuntimeException e){
			e.printStackTrace();
			socket.close();
			return null; 
		}catch(Exception e){
			e.printStackTrace();
			socket.close();
			return null; 
		}
		
		try {
			if( send_buffer== null){
				send_buffer =new byte[4];
				
			}
			// 请求包: 序号(4字节) + 设备ID长度*2(4字节) + 设备ID
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// utilFuncInt2byte is little-endian, so 12345678 (0x00BC614E) is sent as 4E 61 BC 00.
			utilFuncInt2byte(send_buffer, 0, sequence);
			baos.write(send_buffer);
			utilFuncInt2byte(send_buffer, 0, clientId.length()*2);
			baos.write(send_buffer);
			baos.write(clientId.getBytes());
			byte[] messageBytes = baos.toByteArray();
			if(messageBytes != null){
				DatagramPacket dataSent = new DatagramPacket(messageBytes,
						messageBytes.length, server, rd_port);

				
					socket.send(dataSent);
					return socket;
				
			}
		} catch (RuntimeException e) {
			socket.close();
			return null;
		}catch(IOException e){
			socket.close();
			return null;
		}
		socket.close();
		return null;
	}
	
	/**
	 * The passed udpEntity is only replaced, never read. Returns null for a null socket, a timeout
	 * or other IOException, or a zero port or ttl. The finally block closes the socket on each
	 * path past the null check.
	 */
	public static UdpEntity receive(DatagramSocket socket,UdpEntity udpEntity){
		if(socket == null){
			return  null;
		}
		try {
			if(dataReceive == null){
				byte[] buffer =new byte[96];
				dataReceive = new DatagramPacket(buffer, buffer.length);
			}
			// Waits up to five seconds for the reply; a lost request or reply gives null.
			socket.setSoTimeout(5000);
			socket.receive(dataReceive);
			
			byte[] buffer = dataReceive.getData();

			// Bytes 0 to 3 are decoded but the result is not used.
			utilFuncByte2int(buffer, 0);
			int server_ip = utilFuncByte2int(buffer, 4);
			String s_server_ip = (server_ip & 0xff)+"."+(server_ip<<16>>>24)+"."+(server_ip<<8>>>24)+"."+(server_ip>>>24);
			// Port and ttl are big-endian, and port stays signed. A raw 32767 in either field
			// becomes 0 and is rejected below.
			short port =  utilFuncByte2short(buffer, 8);
			int ttl =  utilFuncByte2short(buffer, 10) & 0xffff;
			
			if("".equals(s_server_ip) || port == 0 ||ttl == 0){
				return null;
			}
			udpEntity = new UdpEntity(s_server_ip, port, ttl, clientId);
			SharedPreferencesMgr.setString("server_ip",s_server_ip);
			SharedPreferencesMgr.setString("clientId",clientId);
			SharedPreferencesMgr.setString("server_ip",s_server_ip);
			// The ttl is stored times 1000 so getUdpData can compare it with a millisecond
			// difference.
			SharedPreferencesMgr.setString("ttl",Integer.toString((ttl*1000)));
			SharedPreferencesMgr.setString("port",Short.toString(port));
			SharedPreferencesMgr.setLong("curtime", System.currentTimeMillis());
		} catch (IOException e) {
			return null;
		} finally {
			socket.close();
		}
		return udpEntity;
	}
	
	/**
	 * Little-endian, so 01 00 00 00 gives 1. A null array gives -1, Integer.MAX_VALUE becomes 0,
	 * and an index past the end is not caught.
	 */
	public static int utilFuncByte2int(byte[] bBase, int uStart)
	{
	    int nValue = -1;
	    try {
			nValue =  ((bBase[uStart + 3] & 0xff) << 24) 
			         +((bBase[uStart + 2] & 0xff) << 16)
			         +((bBase[uStart + 1] & 0xff) << 8) 
			         +(bBase[uStart    ] & 0xff);
			        if(nValue == Integer.MAX_VALUE){
			        	nValue = 0;
			        }
		} catch (NullPointerException e) {
		}
	    return nValue;
	}
	
	/**
	 * Big-endian, so 1F 90 gives 8080. Null gives -1 and Short.MAX_VALUE becomes 0.
	 */
	public static short utilFuncByte2short(byte[] bBase, int uStart) 
    {
        short nValue = -1;
         try {
			nValue  = (short)((bBase[uStart+1] & 0xff) 
				     +((bBase[uStart] & 0xff) << 8));
			if(nValue == Short.MAX_VALUE){
				nValue = 0;
	        }
		} catch (NullPointerException e) {
		}
        return nValue;
    }
	
	
	/**
	 * Writes nValue into buf[uStart..uStart+3], lowest byte first.
	 */
	public static void utilFuncInt2byte(byte[] buf, int uStart, int nValue)
    {
         for(int nCount = 0; nCount < 4; nCount++)
        {
            int nTemp = nValue;
            nTemp = nTemp >> nCount * 8;
            buf[nCount + uStart] = (byte)(nTemp & 0xFF);

        }
    }
	
	
}
