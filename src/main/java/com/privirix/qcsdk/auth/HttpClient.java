/*
 * Blocking HTTP and HTTPS helper: request opens a URLConnection, applies the timeouts, headers,
 * method and optional UTF-8 body, reads the whole response as one string and reports it to an
 * HttpCallback, while requestAsync runs the same call on a new thread. On HTTPS, the static
 * hostnameVerifier is installed only when a RequestCallback is passed, and it then limits
 * connections to the allow-listed hosts or the SDK host chosen from AppConfig.region. A status of
 * exactly 200 goes through the optional decoder to onSuccess; any other status or exception goes
 * to onError. buildQuery formats a map as a query string.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HttpClient {
    public enum HttpMethod { GET, POST, PUT }
    public enum Protocol { HTTP, HTTPS }

    /**
     * Read timeout for every later request; as a mutable static, changing it affects all callers,
     * while the connect timeout stays at 3000 ms.
     */
    public static int timeoutMillis = 3500;

    /**
     * Accepted by exact, case-sensitive name, and only after the default certificate check has
     * passed.
     */
    public static final String[] allowedHosts = new String[] {
        "graph.facebook.com"
    };

    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String name, SSLSession sslSession) {
            if (TextUtils.isEmpty(name)) return false;

            // the certificate has to match the host name before the allow list applies
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(name, sslSession))
                return false;

            if (Arrays.asList(allowedHosts).contains(name))
                return true;

            // otherwise only the SDK servers are accepted
            String sdkDomain = AppConfig.ServerRegion.None == AppConfig.region ? "sdk-hw" : "sdk-sg";
            sdkDomain += ".platform.example";
            // A name that merely contains the partner domain must still equal it exactly, so a
            // longer name such as a subdomain is rejected below.
            if (name.contains("sdk.partner.example"))
                sdkDomain = "sdk.partner.example";
            return sdkDomain.equals(name);
        }
    };

    /**
     * onError gets the HTTP status for a non-200 reply, 408 for timeouts, -1 for an unknown host
     * and 0 for anything else, decode failures included.
     */
    public interface HttpCallback {
        void onSuccess(String responseStr);
        void onError(int code, String desc, Exception exception);
    }

    /**
     * Has no methods; request only checks whether one was passed, which decides whether the HTTPS
     * host check is installed, and noopCallback is a ready non-null instance.
     */
    public interface RequestCallback { }
    public static RequestCallback noopCallback = new RequestCallback() { };

    public interface Decoder { }

    public interface ResponseDecoder extends Decoder {
        String decode(String responseStr);
    }

    /**
     * Joins key=value pairs with & in the map's iteration order and drops the trailing &, so an
     * empty map gives an empty string. With encoding, null values are skipped and both sides are
     * UTF-8 URL-encoded, e.g. {q: "a b", x: null} gives q=a+b; without it, a null value is written
     * as the text null.
     */
    public static String buildQuery(Map<String, Object> map, boolean doUrlEncode) {
        StringBuilder sb = new StringBuilder();

        if (doUrlEncode) {
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (null == value) continue;

                String k = null;
                try {
                    k = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String v = null;
                String raw = value.toString();
                try {
                    v = URLEncoder.encode(raw, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                sb.append(k).append("=").append(v);
                sb.append("&");
            }
        }
        else {
            for (String key : map.keySet()) {
                sb.append(key).append("=").append(map.get(key));
                sb.append("&");
            }
        }

        // trim last &
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Returns at once; the request and its callbacks run on a new thread per call, never on the
     * caller's thread.
     */
    public static void requestAsync(
        final String urlString, final Map<String, String> httpHeaders, final String content,
        final HttpMethod method, final Decoder decoder,
        final RequestCallback callback, final HttpCallback receiver)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(urlString, httpHeaders, content, method, decoder, callback, receiver);
            }
        }).start();
    }


    public static void request(final String urlString, Map<String, String> httpHeaders, String content,
                       HttpMethod method, Decoder decoder,
                       RequestCallback callback, HttpCallback handler)
    {
        try {
            URL url = new URL(urlString);
            Protocol protocol;
            // Scheme matching ignores case; any other scheme throws here and is reported through
            // onError with code 0.
            if (url.getProtocol().toLowerCase().equals("https"))
                protocol = Protocol.HTTPS;
            else if (url.getProtocol().toLowerCase().equals("http"))
                protocol = Protocol.HTTP;
            else throw new Exception("Unsupported protocol " + url.getProtocol());

            URLConnection connection;
            // Open a HTTP connection to the URL
            connection = url.openConnection();

            connection.setReadTimeout(timeoutMillis);
            connection.setConnectTimeout(3000);
            connection.setUseCaches(false);

            // Without a RequestCallback the connection keeps the platform's default host check.
            if (Protocol.HTTPS == protocol && null != callback)
                ((HttpsURLConnection)connection).setHostnameVerifier(hostnameVerifier);

            if (null != httpHeaders) {
                for (String key : httpHeaders.keySet()) {
                    connection.setRequestProperty(key, httpHeaders.get(key));
                }
            }

            if (HttpMethod.POST == method || HttpMethod.PUT == method) {
                String postMethod = HttpMethod.POST == method ? "POST" : "PUT";
                if (Protocol.HTTPS == protocol)
                    ((HttpsURLConnection) connection).setRequestMethod(postMethod);
                else
                    ((HttpURLConnection) connection).setRequestMethod(postMethod);
            }

            // Send the request body
            if (null != content) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(content.getBytes("UTF-8"));
                connection.getOutputStream().flush();
                connection.getOutputStream().close();
            }

            int responseCode = Protocol.HTTPS == protocol
                ? ((HttpsURLConnection) connection).getResponseCode()
                : ((HttpURLConnection) connection).getResponseCode();

            // Read and collect the response
            InputStream is = 200 == responseCode
                ? connection.getInputStream()
                : (Protocol.HTTPS == protocol
                ? ((HttpsURLConnection) connection).getErrorStream()
                : ((HttpURLConnection) connection).getErrorStream());

            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(null != is ? is : new ByteArrayInputStream(new byte[0]), "UTF-8"));
            // readLine strips line terminators, so a multi-line body arrives as one joined string.
            for (String line; (line = reader.readLine()) != null;) {
                out.append(line);
            }
            // Disconnect from the URL
            if (connection instanceof HttpsURLConnection)
                ((HttpsURLConnection)connection).disconnect();
            else
                ((HttpURLConnection)connection).disconnect();

            String responseStr = out.toString();

            // Without a handler the request still runs, but its response is discarded.
            if (null == handler) return;
            if (200 == responseCode) {

                // A decoder must be a ResponseDecoder. A null decode result, or an
                // exception thrown from onSuccess, reaches onError with code 0.
                if (null != decoder) {
                    responseStr = ((ResponseDecoder) decoder).decode(responseStr);
                    if (null == responseStr) throw new RuntimeException("Decode message failed");
                }

                handler.onSuccess(responseStr);
            }
            else {
                // The description passed is the raw response body, which may be empty.
                handler.onError(responseCode, out.toString(), new Exception("Response code " + responseCode));
            }
        } catch (TimeoutException | SocketTimeoutException e) {
            if (null != handler) handler.onError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Request timeout", e);

        } catch (UnknownHostException e) {
            if (null != handler) handler.onError(-1, e.getLocalizedMessage(), e);

        } catch (Exception e) {
            if (null != handler) handler.onError(0, e.getLocalizedMessage(), e);
        }
    }
}
