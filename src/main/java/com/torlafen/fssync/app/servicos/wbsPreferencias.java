/*
 * Fetches preferences from the fsSync_preferencias endpoint on an AsyncTask background thread.
 * doInBackground posts cod_rca and imei, toString reads the whole response body, and trataDados
 * cuts the wanted text out of the XML. Exceptions are caught and their message returned, so the
 * result string may be data, "Fail", empty, or error text.
 */
package com.torlafen.fssync.app.servicos;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class wbsPreferencias extends AsyncTask<String, Void,String> {
    @Override
    protected String doInBackground(String[] params) {
        String retorno = "";
        if ( params.length > 0 ) {
            HttpURLConnection boConnection = null;
            String paramers = "";
            try{
                URL ws = new URL(params[0] + "/fsSync_preferencias");
                boConnection = (HttpURLConnection) ws.openConnection();
                boConnection.setReadTimeout(60000);
                boConnection.setConnectTimeout(30000);
                boConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                boConnection.setRequestMethod("POST");
                boConnection.setDoOutput(true);
                paramers = "cod_rca=" + params[1] +
                        "&imei=" + params[2];
                DataOutputStream dataOut = new DataOutputStream(boConnection.getOutputStream());
                dataOut.writeBytes(paramers);
                dataOut.flush();
                // A non-200 status leaves retorno as the empty string.
                if (boConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                   retorno = toString(boConnection.getInputStream());
                }
            }
            catch (ClientProtocolException e) {
                retorno = e.getMessage();
            }
            catch (Exception e) {
                retorno = e.getMessage();
            }
        }
        return retorno;
    }

    /**
     * Collects the body in 1024-byte chunks until read returns -1, then decodes it with the
     * platform default charset.
     */
    private String toString(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outByte = new ByteArrayOutputStream();

        int count;
        while((count = inputStream.read(buffer)) > 0) {
            outByte.write(buffer, 0, count);
        }

        inputStream.close();
        return trataDados(new String(outByte.toByteArray()));
    }

    // Takes the text of the first inner element of the XML response
    private String trataDados(String dados) {
        String[] parts;
        String retorno;
        retorno = "Fail";
        // An empty body gives "Fail".
        if (!dados.isEmpty()) {
            // Example: "<r><v>abc</v></r>" splits on ">" into "<r", "<v", "abc</v" and "</r";
            // parts[2] is "abc</v", and cutting at "</" leaves "abc". With fewer than three parts,
            // an ArrayIndexOutOfBoundsException is caught by doInBackground.
            parts = dados.split(">");
            retorno = parts[2].split("</")[0];
        }
        return retorno;
    }
}
