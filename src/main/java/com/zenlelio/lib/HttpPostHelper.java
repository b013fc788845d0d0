/*
 * Sends one form POST with a new DefaultHttpClient on each call and reads the whole response body
 * as a string. Any exception, and any status other than 200, ends in null, so callers cannot tell
 * a network failure from a server error.
 */
package com.zenlelio.lib;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 POST 送出表單欄位 (names[i]=values[i], UTF-8), 回應 200 時傳回內容, 否則傳回 null.
 * 須在背景執行緒呼叫.
 */
public class HttpPostHelper {

    public String post(String url, String[] names, String[] values) {
        try {
            HttpPost httpRequest = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // names sets the field count. A missing value is sent as an empty string, and extra
            // values are ignored.
            for (int x = 0; x < names.length; x++) {
                params.add(new BasicNameValuePair(names[x], x < values.length ? values[x] : "")); // split() drops trailing empty values
            }
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
