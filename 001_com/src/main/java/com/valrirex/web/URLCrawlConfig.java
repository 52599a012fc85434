package com.valrirex.web;

import java.util.Properties;

public class URLCrawlConfig {

  private static final String DEFAULT_STORE_META = "false";

  private static final String DEFAULT_STORE_HTTP_META = "false";

  private static final String DEFAULT_USER_AGENT = "Sample WebSpider/1.0";

  private WebConstraint constraint;

  private boolean storeMeta;

  private boolean storeHttpMeta;

  private String userAgent;

  /**
   * Creates a url crawl configuration using the specified constraint. The default
   * storage of meta data and http meta data is disabled, and the default http
   * User-Agent is "Sample WebSpider/1.0".
   * @param constraint constraint which determines the allowable traversals
   * performed during a crawl.
   */
  public URLCrawlConfig(WebConstraint constraint) {
    this(constraint, new Properties());
  }

  /**
   * Creates a url crawl configuration using the specified properties and
   * constraint. The following are the property names whose values determine
   * the crawls behaviour:
   * <ul><li>crawl.storeMeta - Description: specifies if the meta data for
   * link sources found during a crawl will be stored by the crawl configuration;
   * Value space: true or false; Default: false.</li>
   * <li>crawl.storeHttpMeta - Description: specifies if the http meta data
   * for link sources found during a crawl will be stored by the crawl
   * configuration; Value space: true or false; Default: false.</li>
   * <li>crawl.userAgent - Description: the User-Agent to send with any http
   * request submitted as part of the crawl; Value space: this can specify any
   * User-Agent value, but values of clients typically begin with Mozilla;
   * Default crawl programs generally identify themselves with the format
   * &lt;program&gt;/&lt;version&gt; e.g. "Sample WebSpider/1.0".</li>
   * </ul>
   *
   * @param constraint constraint which determines the allowable traversals
   * performed during a crawl.
   * @param props property values which define aspects of what to store during
   * the crawl.
   */
  public URLCrawlConfig(WebConstraint constraint, Properties props) {
    if (constraint == null) {
      throw new IllegalArgumentException("constraint=null");
    }
    if (props == null) {
      throw new IllegalArgumentException("props=null");
    }
    this.constraint = constraint;
    String p = props.getProperty("crawl.storeMeta", DEFAULT_STORE_META);
    storeMeta = Boolean.valueOf(p);
    p = props.getProperty("crawl.storeHttpMeta", DEFAULT_STORE_HTTP_META);
    storeHttpMeta = Boolean.valueOf(p);
    this.userAgent = props.getProperty("crawl.userAgent", DEFAULT_USER_AGENT);
  }

  public WebConstraint getConstraint() {
    return constraint;
  }

  public synchronized boolean allow(Reference reference) {
    return constraint.allow(reference);
  }

  public synchronized boolean allowProtocol(String protocol) {
    return constraint.allowProtocol(protocol);
  }

  public boolean shouldStoreMeta() {
    return storeMeta;
  }

  public boolean shouldStoreHttpMeta() {
    return storeHttpMeta;
  }

  public String getUserAgent() {
    return userAgent;
  }

}
