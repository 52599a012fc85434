/*
 * Checks that ConstrainedDatagramSocket slows traffic to a set latency and bit rate, by sending
 * one packet to its own port over loopback and timing the send and the receive separately.
 */
package com.valrirex.net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.InetAddress;
import org.junit.jupiter.api.Test;

class ConstrainedDatagramSocketTest {

    @Test
    void delaysByLatencyAndBitRate() throws Exception {
        // 80 bytes + 20 header = 800 bits at 8000 bit/s: 100 ms, plus 50 ms latency
        try (ConstrainedDatagramSocket s = new ConstrainedDatagramSocket(50, 8000, 0, InetAddress.getByName("127.0.0.1"))) {
            // The timeout stops receive from blocking for good if the packet never arrives.
            s.setSoTimeout(5000);
            byte[] data = new byte[80];
            data[79] = 42;
            long t0 = System.nanoTime();
            s.send(new DatagramPacket(data, data.length, s.getLocalAddress(), s.getLocalPort()));
            long t1 = System.nanoTime();
            DatagramPacket p = new DatagramPacket(new byte[200], 200);
            s.receive(p);
            long t2 = System.nanoTime();
            // Only the 80 payload bytes arrive; the header counts toward the delay alone.
            assertEquals(80, p.getLength());
            assertEquals(42, p.getData()[79]);
            // Both calls must take at least the 150 ms worked out above, so the delay is applied
            // on sending and again on receiving.
            assertTrue((t1 - t0) / 1000000 >= 150, "send took " + (t1 - t0) / 1000000 + " ms");
            assertTrue((t2 - t1) / 1000000 >= 150, "receive took " + (t2 - t1) / 1000000 + " ms");
        }
    }
}
