/*
 * Finds servers on the local network over UDP. Each entry point opens a socket on an ephemeral
 * port and starts a ReceiveThread listening on it before any request is sent, so early replies are
 * not missed. It then sends one-byte requests to port 34343 and sleeps two seconds. Last, it shuts
 * the listener down and returns the replies it parsed as ConnectionEndpoint objects. scan sweeps
 * the local subnet, while probe re-checks a given list of hosts.
 */
package com.welsabex.support;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerScanner {
	
	public static List<ConnectionEndpoint> scan(){
		List<ConnectionEndpoint> result=new ArrayList<ConnectionEndpoint>();
		String hostIP = NetworkUtil.getLocalIpAddress(); 
		// Without a valid local address there is no subnet to derive, so an empty list is returned
		// before any socket is opened.
		if (hostIP == null || !NetworkUtil.isValidIpAddress(hostIP)){
			return result;
		}
		DatagramSocket socket=null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e1) {}
        ReceiveThread listenUdp=new ReceiveThread(socket);
        listenUdp.start(); 
        byte[]packetbuf=new byte[1];
		packetbuf[0]=1;
		DatagramPacket packet=new DatagramPacket(packetbuf, packetbuf.length);
		packet.setPort(Integer.parseInt("34343"));
        try{
			// For a host a.b.c.d the broadcast goes to a.b.c.255, which is the subnet broadcast
			// only on a /24 network.
			packet.setAddress(InetAddress.getByName(hostIP.substring(0, hostIP.lastIndexOf(".") + 1) + "255"));
			socket.send(packet);
		} catch (Exception e) {}
		try {
			String baseAddress = hostIP.substring(0, hostIP.lastIndexOf(".")+1);
			final int end = 20;
			// Also unicasts to a.b.c.0 through a.b.c.19; one shared try means the first failed
			// send skips the remaining addresses.
			for (int i = 0; i < end; i++) {
				packet.setAddress(InetAddress.getByName(baseAddress +i));
				socket.send(packet);
			}
		} catch (Exception e) {}
        try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {}
        listenUdp.shutdown();
        result.addAll(listenUdp.getResults());
		return result;
	}
	
	public static List<ConnectionEndpoint> probe(List<ConnectionEndpoint> servers){
		
		// Null or empty input returns a fresh empty list without opening a socket or starting a
		// thread.
		if(servers==null||servers.size()==0){
			return new ArrayList<ConnectionEndpoint>();
		}
		
		DatagramSocket socket=null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e1) {}
        ReceiveThread listenUdp=new ReceiveThread(socket);
        listenUdp.start(); 
        byte[]packetbuf=new byte[1];
		packetbuf[0]=1;
		DatagramPacket packet=new DatagramPacket(packetbuf, packetbuf.length);
		packet.setPort(Integer.parseInt("34343"));
        for (int i = 0; i < servers.size(); i++) {
			// Each send has its own try, so one unresolvable or unreachable host does not stop the
			// rest.
			try {
				packet.setAddress(NetworkUtil.toInetAddress(servers.get(i).getHost()));
				socket.send(packet);
			} catch (Exception e) {}
		}
        
        try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {}
        
        listenUdp.shutdown();
        
		// Copied from a set, so a host that answered more than once appears once, as judged by
		// ConnectionEndpoint equality.
		return new ArrayList<ConnectionEndpoint>(listenUdp.getResults());
	}
	
	private static class ReceiveThread extends Thread{
		private volatile boolean running=true;
		private DatagramSocket socket;
		private Set<ConnectionEndpoint> results;
		
		
		public ReceiveThread(DatagramSocket socket) {
			this.setName("ScanServerUtil.ReceiveThread");
			this.socket=socket;
			results=new HashSet<ConnectionEndpoint>();
		}
		
		public void run(){
			this.setPriority(Thread.MAX_PRIORITY);
			while(running){
				byte[]buf=new byte[100];
				DatagramPacket in=new DatagramPacket(buf, buf.length);
				try {
					socket.receive(in);
				} catch (Exception e) {
					continue;
				}
				// Only replies whose first byte is 1 are parsed. The newer layout is name length
				// (2 bytes), name, extra length (2 bytes), UTF-8 extra, type byte, then an 8-byte
				// time for types 2 and 3. With a 4-byte name and no extra, the type is at index 9
				// and the time at 10 to 17.
				if(buf[0]==1){
					try {
						int nameLength=ByteTransform.bytesToShort(new byte[]{buf[1], buf[2]});
						String name=new String(buf, 3, nameLength);
						short extraLength=ByteTransform.bytesToShort(new byte[]{buf[3+nameLength], buf[4+nameLength]});
						String extra = "";
						try {
							extra = new String(buf, 5+nameLength, extraLength,"UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
						byte type = buf[5+nameLength+extraLength];
						long time=0;
						if (type==2 || type==3){
							time=ByteTransform.bytesToLong(ByteTransform.subBytes(buf, 6+nameLength+extraLength, 8));
						}
						ConnectionEndpoint endpoint=new ConnectionEndpoint();
						endpoint.setName(name);
						// The host comes from the packet's source address, and the port is fixed
						// rather than read from the reply.
						endpoint.setHost(in.getAddress().getHostAddress());
						endpoint.setPort("34343");
						endpoint.setOnline(true);
						endpoint.setType(type);
						endpoint.setTime(time);
						endpoint.setExtra(extra);
						results.add(endpoint);
					} catch (Exception e) {// fall back to the format without the extra field
						try {
							// The older layout puts the type byte right after the name, for
							// example at index 7 for a 4-byte name, and has no extra field.
							int nameLength=ByteTransform.bytesToShort(new byte[]{buf[1], buf[2]});
							String name=new String(buf, 3, nameLength);
							byte type = buf[3+nameLength];
							long time=0;
							if (type==2 || type==3){
								time=ByteTransform.bytesToLong(ByteTransform.subBytes(buf, 4+nameLength, 8));
							}
							ConnectionEndpoint endpoint=new ConnectionEndpoint();
							endpoint.setName(name);
							endpoint.setHost(in.getAddress().getHostAddress());
							endpoint.setPort("34343");
							endpoint.setOnline(true);
							endpoint.setType(type);
							endpoint.setTime(time);
							results.add(endpoint);
						} catch (Exception malformed) {
							// neither format matches; skip this packet
						}
					}
				}
			}
		}

		public Set<ConnectionEndpoint> getResults() {
			return results;
		}

		public void shutdown() {
			// Closing first unblocks a receive call that may be waiting, so the thread can see
			// running set to false and end before join.
			if (socket != null){
				socket.close();
			}
			running = false;
			// Waits for the listener to end, so no reply is still being added to the results.
			try {
				join();
			} catch (InterruptedException e) {}
		}

	}
}
