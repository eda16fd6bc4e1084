/*
 * Sends one HTTP request and returns the whole response body as text, or an empty string when
 * anything fails. POST requests go through the Apache client with the name-value pairs
 * form-encoded as UTF-8. GET requests open a plain HttpURLConnection and send no parameters. Both
 * paths leave their stream in a static field, which a second try block then reads line by line and
 * closes. Because the fields are static, every instance shares them, and each call resets them
 * first.
 */
package valbera.earn_cash_paytm.config;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ApiRequest {

    /**
     * Shared by all instances and all calls; it holds the body stream between the request step and
     * the reading step.
     */
    static InputStream responseStream = null;
    static JSONObject jsonResponse = null;
    static String responseText = "";

    public String sendRequest(String Url,
                              String method,
                              List<NameValuePair> nameValuePairs) {

        // Cleared so that a failed request cannot return a stream or text left over from an
        // earlier call.
        responseStream = null;
        responseText = "";
        try {
            if (method == "POST") {
                // Sets a 10-second connect timeout and a 22-second read timeout, applied through
                // the request's own parameters.
                int timeoutConnection = 10000;
                int timeoutSocket = 22000;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Url);
                httpPost.setParams(httpParameters);
                // Form-encodes the pairs as UTF-8, so balance 0.2 and type Click go out in the
                // body as balance=0.2&type=Click.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                responseStream = entity.getContent();
            } else if (method == "GET") {
                URL url = new URL(Url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                responseStream = new BufferedInputStream(urlConnection.getInputStream());
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If no stream was obtained, building the reader fails and the error is logged below. The
        // empty string set at the start is then returned.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    responseStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so non-empty text always ends in a newline,
                // and CRLF endings come back as LF.
                sb.append(line + "\n");
            }
            responseStream.close();
            responseText = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }
        return responseText;
    }
}
