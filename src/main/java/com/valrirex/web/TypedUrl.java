package com.valrirex.web;

import java.net.URL;

/**
 * A holder conglomerate for a <code>URL</code> and its type in the
 * web directed graph.
 */
public class TypedUrl  {

   private URL url;

   /**
    * Stored as given; the crawl job passes it to new Reference(...) when it builds the arc.
    */
   private byte type;  // the type of arc

   public TypedUrl(URL url, byte type) {
      this.url = url;
      this.type = type;
   } //constructor

   public URL getUrl() {
      return url;
   } //getUrl

   public byte getType() {
      return type;
   } //getType()

   public String toString(){
      return "TypedUrl [" + url + ", type=" + type + "]";
   }

} //TypedUrl
