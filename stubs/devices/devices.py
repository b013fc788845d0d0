#!/usr/bin/env python3
"""Stand-in for the shop's network devices: the label printers, the receipt printer and the cash drawer.

Not a printer emulator. It listens on 127.0.0.1 at the ports that the first-run settings name
(SYS/BAR_IP T3 9101 label printer, T5 9102 receipt printer, T7 9600 cash drawer; SYS/DEV T6 9103
the fourth label printer), or at the ports given on the command line, and writes the bytes of each
connection, read as BIG5, to its output with the port that received them.

    python3 stubs/devices/devices.py [port ...]
"""
import socket
import sys
import threading

PORTS = [9101, 9102, 9600, 9103]


def serve(port):
    server = socket.create_server(("127.0.0.1", port))
    while True:
        conn, _ = server.accept()
        with conn:
            chunks = []
            while True:
                data = conn.recv(65536)
                if not data:
                    break
                chunks.append(data)
        text = b"".join(chunks).decode("big5", errors="replace")
        print("--- port %d, %d bytes ---\n%s" % (port, sum(map(len, chunks)), text), flush=True)


def main():
    ports = [int(p) for p in sys.argv[1:]] or PORTS
    threads = [threading.Thread(target=serve, args=(p,), daemon=True) for p in ports]
    for t in threads:
        t.start()
    print("listening on 127.0.0.1 ports " + " ".join(map(str, ports)), flush=True)
    for t in threads:
        t.join()


if __name__ == "__main__":
    main()
