/*
 * Pairs a response status code with its body stream and can read the whole body into one string.
 */
package com.evtalor.ezywatermarklite.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppResponse {

    public InputStream responseInputStream;
    /**
     * The -1 is only a field default; the single constructor always overwrites it.
     */
    public int nResponseCode = -1;

    public AppResponse(int nResponseCode, InputStream responseInputStream) {
        this.nResponseCode = nResponseCode;
        this.responseInputStream = responseInputStream;
    }

    public int getStatusCode()
    {
        return nResponseCode;
    }

    public InputStream getContent() {
        return responseInputStream;
    }

    /**
     * Reads line by line and appends the platform line separator after each line, so "a\nb" yields
     * "a"+NL+"b"+NL and an empty stream yields "". Decoding uses the default charset, and the
     * stream is consumed and closed, so a second call cannot return the body again. On a read
     * failure it prints the trace and returns null.
     */
    public String getContentData() {
        String responseData = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line + NL);
            }
            // The close in finally runs again afterwards; closing a BufferedReader a second time
            // has no effect.
            bufferedReader.close();
            responseData = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return responseData;
    }
}
