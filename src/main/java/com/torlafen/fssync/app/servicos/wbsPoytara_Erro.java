/*
 * Sends an error report to the poytara_erro endpoint as a URL-encoded form POST and returns
 * whether the server answered HTTP 200. The call blocks the calling thread, for up to the
 * 30-second connect and 60-second read timeouts.
 */
package com.torlafen.fssync.app.servicos;

import com.torlafen.fssync.app.preferencias;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class wbsPoytara_Erro {

	/**
	 * args must hold at least four values, in this order: imei, message, routine name and app
	 * name. With fewer, ArrayIndexOutOfBoundsException is thrown before any body is written.
	 */
	public Boolean execute(String ... args) throws IOException {
	    Boolean res = false;
        URL ws = new URL(preferencias.getWebServiceUrl() + "/poytara_erro");
        HttpURLConnection boConnection = (HttpURLConnection)ws.openConnection();
        boConnection.setReadTimeout(60000);
        boConnection.setConnectTimeout(30000);
        boConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        boConnection.setRequestMethod("POST");
        boConnection.setDoOutput(true);
        // Only the message and the routine name are URL-encoded as UTF-8; imei and app name are
        // inserted as given.
        String paramers = "imei=" + args[0] +
                "&usuario=INFORMATIVO" +
                "&senha=YOUR_PASSWORD" +
                "&mensagem=" + URLEncoder.encode(args[1], "UTF-8") +
                "&nome_rotina=" + URLEncoder.encode(args[2], "UTF-8") +
                "&app_nome=" + args[3];
        DataOutputStream dataOut = new DataOutputStream(boConnection.getOutputStream());
        dataOut.writeBytes(paramers);
        dataOut.flush();
        dataOut.close();
        // Any status other than 200 yields false, while connection failures propagate as
        // IOException.
        if (boConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
           res = true;
        }
        boConnection.disconnect();
        return res;
    }
}
