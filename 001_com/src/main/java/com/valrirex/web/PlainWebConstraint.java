package com.valrirex.web;

import java.util.HashSet;
import java.util.Set;

public class PlainWebConstraint implements WebConstraint, OrderTypes {

  private static final String[] DEFAULT_PROTOCOLS = new String[]{"http", "file"};

  private byte maxOrder;

  private Set<String> protocolSet;

  public PlainWebConstraint(byte maxOrder) {
    this(maxOrder, null);
  }

  public PlainWebConstraint(byte maxOrder, String[] allowedProtocols) {
    if (maxOrder < 0 || maxOrder > 3) {
      throw new IllegalArgumentException("maxOrder=" + maxOrder + ": out of range");
    }
    this.maxOrder = maxOrder;
    if (allowedProtocols == null) {
      allowedProtocols = DEFAULT_PROTOCOLS;
    }
    this.protocolSet = new HashSet<String>();
    for (String p : allowedProtocols) {
      protocolSet.add(p);
    }
  }

  public synchronized boolean allow(Reference reference) {
    byte order = UrlUtil.determineOrder(reference.getOriginResource().getUrl(),
        reference.getTerminusResource().getUrl());
    return order <= maxOrder;
  }

  public synchronized boolean allowProtocol(String protocol) {
    return protocolSet.contains(protocol);
  }

}
