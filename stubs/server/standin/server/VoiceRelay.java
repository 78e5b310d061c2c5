package standin.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the app's live-voice relay (the server behind dns.aspx?id=speak_forward, which
 * answers speak.voice.example:9002), on UDP 127.0.0.1:9002. Datagrams are [type:1 byte][body]:
 * 0x01 JOIN (body = room key, UTF-8; answered with 0x02 ACK), 0x03 DATA (forwarded unchanged to
 * the other members of the sender's room), 0x04 LEAVE, 0xFF heartbeat. A member silent for 30 s
 * leaves its room. The client side is NvWa.Network.Socket.UDP.UDPForward.
 */
public class VoiceRelay {
	static final int PORT = 9002;
	static final long EXPIRE = 30000;
	static final byte JOIN = 0x01, ACK = 0x02, DATA = 0x03, LEAVE = 0x04, HEART = (byte) 0xFF;

	static boolean started;

	/** A member's room key and when it was last heard. */
	static class Member {
		final String key;
		long heard;

		Member(String key, long heard) {
			this.key = key;
			this.heard = heard;
		}
	}

	/** Binds the relay once per JVM and serves it on a daemon thread. */
	public static synchronized void start() {
		if (started)
			return;
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
		} catch (SocketException e) {
			throw new IllegalStateException("voice relay: cannot bind 127.0.0.1:" + PORT, e);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				serve(socket);
			}
		}, "VoiceRelay");
		thread.setDaemon(true);
		thread.start();
		started = true;
	}

	static void serve(DatagramSocket socket) {
		Map<SocketAddress, Member> members = new HashMap<SocketAddress, Member>();
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		while (true) {
			packet.setLength(2048);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			if (packet.getLength() == 0)
				continue;
			long now = System.currentTimeMillis();
			for (Iterator<Member> it = members.values().iterator(); it.hasNext();) {
				if (now - it.next().heard > EXPIRE)
					it.remove();
			}
			SocketAddress from = packet.getSocketAddress();
			Member member = members.get(from);
			byte type = packet.getData()[0];
			if (type == JOIN) {
				members.put(from, new Member(new String(packet.getData(), 1,
						packet.getLength() - 1, StandardCharsets.UTF_8), now));
				send(socket, new byte[] { ACK }, 1, from);
			} else if (member == null) {
				continue;
			} else if (type == LEAVE) {
				members.remove(from);
			} else if (type == DATA || type == HEART) {
				member.heard = now;
				if (type == HEART)
					continue;
				for (Map.Entry<SocketAddress, Member> other : members.entrySet()) {
					if (!other.getKey().equals(from) && other.getValue().key.equals(member.key))
						send(socket, packet.getData(), packet.getLength(), other.getKey());
				}
			}
		}
	}

	static void send(DatagramSocket socket, byte[] data, int length, SocketAddress to) {
		try {
			socket.send(new DatagramPacket(data, length, to));
		} catch (IOException e) {
		}
	}
}
