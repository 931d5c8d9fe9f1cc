/*
 * Sends a blocking HTTP POST with a fresh Apache client and returns the whole response body as
 * text, or throws ApiException. Status 200 returns the body; 400 reads the body as a JSON error
 * with code and message; any other status uses the status as code and the body as message. Network
 * failures map to fixed codes: 600 for socket or unknown-host errors, 480 for timeouts.
 */
package cn.obvotor.http;

import cn.obvotor.logging.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HttpUtil {
    public static int defaultErrorCode = 401;

    public static String post(String requestUrl, String content, HashMap<String, String> headerMap) throws ApiException {
        // The string overload encodes the content with the platform default charset.
        return post(requestUrl, new ByteArrayEntity(content.getBytes()), headerMap);
    }

    public static String post(String requestUrl, ByteArrayEntity bytearray, HashMap<String, String> headerMap)
            throws ApiException {
        BufferedReader in = null;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(requestUrl);
            request.setEntity(bytearray);
            if (headerMap != null) {
                for (String name : headerMap.keySet())
                    request.addHeader(name, headerMap.get(name));
            }
            HttpResponse response = client.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            // readLine strips line endings, so each line is rejoined with the platform separator
            // and the body always ends with one.
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            String strResponse = sb.toString();
            DebugLog.log(responseCode+": "+strResponse);
            if (responseCode == 400) {
                try {
                    // An unparsable 400 body raises a JSONException, which the wrapping
                    // constructor turns into the fixed parse-error message with code 0; a parsed
                    // body keeps its code and message through the wrap.
                    throw new ApiException(new JSONObject(strResponse));
                } catch (Exception e) {
                    throw new ApiException(e);
                }
            }
            else if (responseCode != 200)
                throw new ApiException(responseCode, strResponse);
            return strResponse;
        } catch (SocketException e) {
            throw new ApiException(600, "网络不通");
        } catch (UnknownHostException e) {
            throw new ApiException(600, "网络不通");
        } catch (SocketTimeoutException e) {
            throw new ApiException(480, "连接超时");
        } catch (Exception e) {
            throw new ApiException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new ApiException(e);
                }
            }
        }
    }
}
