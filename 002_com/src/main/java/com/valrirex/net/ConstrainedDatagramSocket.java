package com.valrirex.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class ConstrainedDatagramSocket extends DatagramSocket {
  private int latency;
  private int bitRate;
  // Header overhead in bytes added to each packet when computing the delay
  private static final int HDRLEN = 20;
  
  public ConstrainedDatagramSocket(int latency, int bitRate, int port, InetAddress inetAddr) throws SocketException {
    super(port, inetAddr);
    this.latency = latency;
    this.bitRate = bitRate;
  }

  public ConstrainedDatagramSocket(int latency, int bitRate) throws SocketException {
    this.latency = latency;
    this.bitRate = bitRate;
  }
  
  public void send(DatagramPacket p) throws IOException {
    doDelay(p.getLength());
    super.send(p);
  }
  
  public void receive(DatagramPacket p) throws IOException {
    super.receive(p);
    doDelay(p.getLength());
  }
  
  private void doDelay(int numBytes) throws IOException {
    numBytes += HDRLEN;
    int delay = latency + ((numBytes << 3) * 1000) / bitRate;
    try {
      Thread.sleep(delay);
    } catch (InterruptedException e) {
      throw new InterruptedIOException("interrupted during delay");
    }
  }
}
