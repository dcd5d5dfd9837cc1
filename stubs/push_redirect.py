#!/usr/bin/env python3
"""Stand-in for the push redirect server (redir.push.example, UDP 12121) that HupuUdpInterface asks
for a broker.

Usage: python3 stubs/push_redirect.py [udp_port=12121] [broker_port=1883]

Request (HupuUdpInterface.data): sequence (int32 little-endian), twice the client id's character
count (int32 little-endian), the client id's bytes.
Reply (HupuUdpInterface.receive): the sequence echoed (int32 LE), the broker's IPv4 address as its
four bytes in order, the broker port (int16 big-endian), the ttl in seconds (int16 big-endian).

Before answering, it sets up the client id's persistent MQTT session on the broker (cleanSession
false, subscribed at QoS 1 to the app's topic, its package name), as the real server did, because
the app never subscribes itself: raw MQTT 3.1.1 CONNECT, SUBSCRIBE, DISCONNECT.
"""
import socket
import struct
import sys

HOST = "127.0.0.1"
TOPIC = "com.welrozo.voice"
TTL = 600


def mqtt_str(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def mqtt_packet(header, body):
    n, length = len(body), b""
    while True:
        digit, n = n % 128, n // 128
        length += bytes([digit | (0x80 if n else 0)])
        if not n:
            return bytes([header]) + length + body


def read_exact(sock, n):
    data = b""
    while len(data) < n:
        chunk = sock.recv(n - len(data))
        if not chunk:
            raise ConnectionError("broker closed the connection")
        data += chunk
    return data


def subscribe_session(client_id, broker_port):
    with socket.create_connection((HOST, broker_port), timeout=5) as s:
        # CONNECT: protocol "MQTT" level 4, flags 0 (cleanSession false), keep-alive 60 s
        s.sendall(mqtt_packet(0x10, mqtt_str("MQTT") + bytes([4, 0]) + struct.pack(">H", 60) + mqtt_str(client_id)))
        connack = read_exact(s, 4)
        if connack[0] != 0x20 or connack[3] != 0:
            raise ConnectionError("CONNACK refused: %r" % connack)
        # SUBSCRIBE packet id 1, the app's topic at QoS 1
        s.sendall(mqtt_packet(0x82, struct.pack(">H", 1) + mqtt_str(TOPIC) + bytes([1])))
        suback = read_exact(s, 5)
        if suback[0] != 0x90 or suback[4] == 0x80:
            raise ConnectionError("SUBACK refused: %r" % suback)
        s.sendall(bytes([0xE0, 0]))


def main():
    udp_port = int(sys.argv[1]) if len(sys.argv) > 1 else 12121
    broker_port = int(sys.argv[2]) if len(sys.argv) > 2 else 1883
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind((HOST, udp_port))
    print("push redirect on udp %s:%d -> broker %s:%d" % (HOST, udp_port, HOST, broker_port), flush=True)
    while True:
        data, addr = sock.recvfrom(2048)
        if len(data) < 8:
            continue
        sequence, length = struct.unpack("<ii", data[:8])
        client_id = data[8:].decode("utf-8", "replace")[:length // 2]
        try:
            subscribe_session(client_id, broker_port)
        except OSError as e:
            # answered all the same: the app's receive() has no timeout, and its connect then fails
            print("no session for %r: %s" % (client_id, e), flush=True)
        reply = struct.pack("<i", sequence) + socket.inet_aton(HOST) + struct.pack(">HH", broker_port, TTL)
        sock.sendto(reply, addr)
        print("answered %r from %s:%d" % (client_id, addr[0], addr[1]), flush=True)


if __name__ == "__main__":
    main()
