package com.valrirex.web;

public class ResourceHttpMetaData implements Cloneable {

   public static final int HTTP_RESPONSE_UNKNOWN = -1;
   //Cacheable values
   public static final byte CACHEABLE_UNKNOWN = 0;
   public static final byte CACHEABLE_NO = 1;
   public static final byte CACHEABLE_PRIVATE = 2;
   public static final byte CACHEABLE_YES = 3;

   private static final String[] CACHEABLE_NAMES = {
         "unknown", "no", "private", "yes"
         };

   private short httpResponse;

   private byte cacheable;

   ResourceHttpMetaData() {
      this(HTTP_RESPONSE_UNKNOWN, CACHEABLE_UNKNOWN);
   }

   ResourceHttpMetaData(int httpResponse, byte cacheable) {
      if(httpResponse < Short.MIN_VALUE || httpResponse > Short.MAX_VALUE) {
         throw new RuntimeException("httpResponse=" + httpResponse + " not within expected range");
      }
      if(cacheable < CACHEABLE_UNKNOWN || cacheable > CACHEABLE_YES) {
         throw new IllegalArgumentException("cacheable=" + cacheable);
      }
      this.httpResponse = (short)httpResponse;
      this.cacheable = cacheable;
   }

   public int getHttpResponseCode() {
      return httpResponse;
   }

   public void setHttpResponseCode(int httpResponse) {
      if(httpResponse < Short.MIN_VALUE || httpResponse > Short.MAX_VALUE) {
         throw new RuntimeException("httpResponse=" + httpResponse + " not within expected range");
      }
      this.httpResponse = (short)httpResponse;
   }

   public byte getCacheable() {
      return cacheable;
   }

   void setCacheable(byte cacheable) {
      this.cacheable = cacheable;
   }

   public String toString() {
      return "ResourceHttpMetaData [response=" + httpResponse + ", cacheable=" + CACHEABLE_NAMES[cacheable] + "]";
   }

   public Object clone(){
      Object clone = null;
      try {
         clone = super.clone();
      } catch (CloneNotSupportedException ignored) {}
      return clone;
   }

   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null || !(obj instanceof ResourceHttpMetaData)) {
         return false;
      }
      final ResourceHttpMetaData other = (ResourceHttpMetaData)obj;
      if (httpResponse != other.httpResponse || cacheable != other.cacheable) {
         return false;
      }
      return true;
   }

}
