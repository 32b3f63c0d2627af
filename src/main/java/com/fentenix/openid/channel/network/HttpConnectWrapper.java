/*
 * Posts a JSON string to a fixed service address and returns the response body as text, or null
 * when the request fails. sendRequest builds the target URL, optionally routing it through a proxy
 * with the real host in an "x-online-host" header. postRequest then sends the body with the
 * caller's headers on a new HTTP client that is shut down afterwards. The client, post and
 * response fields are replaced on each call, so concurrent calls on one instance share them.
 */
package com.fentenix.openid.channel.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.fentenix.openid.channel.util.DebugLog;

public class HttpConnectWrapper {

    private static final String TAG = "HttpConnectWrapper";

    private HttpClient          client = null;
    private HttpPost            post = null;
    private HttpResponse        response = null;

    public enum HttpProxyMode {
        NeverTry, Direct, ViaProxy
    }

    /**
     * A host and port that requests are routed through; DEFAULT queries the system proxy settings
     * each time they are read, and toString gives "host:port".
     */
    public static abstract class ProxyEndpoint {
        public static ProxyEndpoint DEFAULT = new SystemProxy();

        public ProxyEndpoint() {
        }

        abstract public String getHost();

        abstract public int getPort();

        @Override
        public String toString() {
            return getHost() + ":" + getPort();
        }
    }

    public static void validateUrl(String url) {
        if (url.indexOf("://") == -1) {
            // 不是合法url
            throw new IllegalArgumentException(url + " is not an right http url,no '://'");
        }

        if (!url.startsWith("http")) {
            // 不是http开头
            throw new IllegalArgumentException(url + " is not an right http url,no \"http\"");
        }
    }

    public String sendRequest(String cmd, String postDataStr, Hashtable<String, String> headerData,
                                       int maxRetries, final ProxyEndpoint proxy) throws IOException {
        String url = "http://api.payment.example:9999/";

        if (cmd.equalsIgnoreCase("oneclickpay")) {
        }

        URI uri = null;// 带端口的url
        try {
            uri = new URI(url);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
            return null;
        }

        String onlineUrl = null;
        String urlHost = null;
        if (proxy == null) {
            onlineUrl = url;
        } else {
            onlineUrl = "http://" + proxy.getHost() + ":" + proxy.getPort() + uri.getPath();
            // getPort() is -1 when a URL gives no port, so urlHost would then end in ":-1".
            urlHost = uri.getHost() == null ? null : uri.getHost() + ":" + uri.getPort();
            if (urlHost == null) {
                // 无主机信息时，将使用uri的authority
                urlHost = uri.getAuthority();
            }
        }

        DebugLog.logInfo("请求链接: ", "URL = " + onlineUrl + "abs");

        String result = null;
        // "abs" is appended straight to the path, so the path needs a trailing "/"; here the
        // request goes to path "/abs".
        validateUrl(onlineUrl + "abs");

        try {
            result = postRequest(onlineUrl + "abs", postDataStr,
                    headerData, urlHost);

            if (TextUtils.isEmpty(result)) {
                result = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * Returns the body only for status 200; any other status gives null without reading the body.
     */
    private String postRequest(String url, String postDataStr, Hashtable<String, String> headerData,
                                       String onlineHost) {
        String responseInfo = null;

        post = new HttpPost(url.toString());

        HttpParams params = new BasicHttpParams();
        params.setParameter("charset", "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        client = new DefaultHttpClient(params);
        try {
            if (onlineHost != null && onlineHost.length() > 0)
                post.addHeader("x-online-host", onlineHost);

            post.addHeader("Content-Type", "application/json");
            post.addHeader("charset", "UTF-8");
            StringEntity stringEntity = new StringEntity(postDataStr.toString(), "UTF-8");
            post.setEntity(stringEntity);

            // Caller headers are set after the defaults with setHeader, which replaces same-named
            // headers, so they can override Content-Type or charset.
            if (headerData != null) {
                Enumeration<String> enumeration = headerData.keys();
                while (enumeration.hasMoreElements()) {
                    String currentKey = enumeration.nextElement();
                    String currentValue = headerData.get(currentKey);
                    post.setHeader(currentKey, currentValue);
                }

            }

            response = client.execute(post);
            int statueCode = response.getStatusLine().getStatusCode();
            if (statueCode == 200) {
                responseInfo = EntityUtils.toString(response.getEntity());
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return responseInfo;
    }
}
