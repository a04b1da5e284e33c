/*
 * Defines two shared string key constants, "id" and "meta_data", for rich messages.
 */
package com.pribelix.android.sdk.internal.rich;

public class RichMessageKeys {

   public static final String RichMessageIdKey = "id";
   public static final String RichMessageMetadataKey = "meta_data";

}
