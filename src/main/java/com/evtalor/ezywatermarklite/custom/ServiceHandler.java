package com.evtalor.ezywatermarklite.custom;

import com.evtalor.ezywatermarklite.Utils.AppResponse;
import com.evtalor.ezywatermarklite.Utils.HttpAppRequest;

import java.net.HttpURLConnection;

/**
 * Fetches a URL's text for the Facebook photo pages.
 */
public class ServiceHandler {

    /**
     * GETs url and returns the body, or null when the request fails or the status is not 200.
     */
    public String makeServiceCall(String url) {
        AppResponse response = new HttpAppRequest().getJSONData(url);
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
            return null;
        return response.getContentData();
    }
}
