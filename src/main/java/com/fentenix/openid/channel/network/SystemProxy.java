/*
 * Supplies the device's default proxy host and port from android.net.Proxy, read again on each
 * call.
 */
package com.fentenix.openid.channel.network;

import android.net.Proxy;

final class SystemProxy extends HttpConnectWrapper.ProxyEndpoint {
    @Override
    public int getPort() {
        return Proxy.getDefaultPort();
    }

    @Override
    public String getHost() {
        return Proxy.getDefaultHost();
    }
}
