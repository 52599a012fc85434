package com.valrirex.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * This DatagramSocket wrapper allows control over the network "bit rate" and
 * latency for a datagram connection.
 */

public class ConstrainedDatagramSocket
extends DatagramSocket {

    /** size of IP header in bytes */
    private static final int HDRLEN = 20;

    private int latency;
    private int bitRate;

    public ConstrainedDatagramSocket(int latency, int bitRate, int port,
                                     InetAddress inetAddr)
    throws SocketException {
        super(port, inetAddr);
        this.latency = latency;
        this.bitRate = bitRate;
    }

    public ConstrainedDatagramSocket(int latency, int bitRate)
    throws SocketException {
        this.latency = latency;
        this.bitRate = bitRate;
    }

    public void send(DatagramPacket p) throws IOException {
      doDelay(p.getLength());
      super.send(p);
    }

    public void receive(DatagramPacket p) throws IOException {
      super.receive(p);
      // Delayed after the data arrives, since only then is the received length known.
      doDelay(p.getLength());
    }

    /**
     * Will suspend the current thread for 'latency' + No. of bits/bitrate,
     * where No of bits is the number of bytes in the packet plus the
     * IP header, times 8.
     */
    private void doDelay(int numBytes) throws IOException {
        // Delay in ms, with bitRate in bits per second; a zero bitRate throws ArithmeticException.
        // Example: 100 bytes at 8000 gives (120 << 3) * 1000 / 8000 = 120 ms plus latency.
        int delay = latency + (((numBytes + HDRLEN) << 3) * 1000 / bitRate);
        try {
            java.lang.Thread.sleep(delay);
        }
        catch (InterruptedException ignored) {
            // send and receive may only throw IOException.
            throw new InterruptedIOException("interrupted during delay");
        }
    }
}
