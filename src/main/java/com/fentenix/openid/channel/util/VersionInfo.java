/*
 * Holds the SDK and protocol version labels as public, changeable static strings.
 */
package com.fentenix.openid.channel.util;

public class VersionInfo {
     public static String sdkVersion="1.0.0.0";
     public static String protocolVersion="2.2.7";
}
