/*
 * Saves and looks up the last product download for a device through two blocking form POSTs. Each
 * builds its URL by passing whether a debugger is attached to preferencias.getWebServiceUrl.
 * salvaUltimoProduto sends imei, send date and product code, and buscaUltimoProduto sends only the
 * imei. Both read the raw body and hand it to util.getWebServiceRetStr; the save call then reduces
 * that text to a boolean, while the lookup returns it as is.
 */
package com.torlafen.fssync.app.servicos;

import android.os.Debug;

import br.dpc.poytara.Atualizacao.preferencias;
import br.dpc.poytara.Atualizacao.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class wbsUltimoProduto {

    /**
     * argumentos needs at least three entries, in this order: imei, data_envio and cod_produto.
     * None of them is URL-encoded.
     */
    public boolean salvaUltimoProduto(List<String> argumentos) throws IOException
    {
        boolean retorno = false;
        URL ws = new URL(preferencias.getWebServiceUrl(Debug.isDebuggerConnected()) + "/fsSync_salvaDownloadUltimoProduto");
        HttpURLConnection boConnection = (HttpURLConnection)ws.openConnection();
        boConnection.setReadTimeout(60000);
        boConnection.setConnectTimeout(30000);
        boConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        boConnection.setRequestMethod("POST");
        boConnection.setDoOutput(true);
        String paramers = "usuario=INFORMATIVO" +
                "&senha=YOUR_PASSWORD" +
                "&imei=" + argumentos.get(0) +
                "&data_envio=" + argumentos.get(1) +
                "&cod_produto=" + argumentos.get(2);
        DataOutputStream dataOut = new DataOutputStream(boConnection.getOutputStream());
        dataOut.writeBytes(paramers);
        dataOut.flush();
        dataOut.close();
        String result = "";
        if (boConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream ins = boConnection.getInputStream();
            String ret = "";
            byte[] buffer = new byte[1024];

            int count;
            // Each chunk is decoded on its own with the platform default charset, appending until
            // read returns -1 at end of stream.
            while((count = ins.read(buffer)) >= 0){
                ret += new String(buffer, 0, count);
            }
            ins.close();
            result = util.getWebServiceRetStr(ret);
        }
        boConnection.disconnect();
        // Example: a decoded reply of " true " becomes "TRUE" and returns true. A non-200 status
        // leaves result empty, so the method returns false.
        result = result.trim().toUpperCase();
        retorno = result.equals("TRUE");
        return retorno;
    }

    /**
     * Only argumentos.get(0), the imei, is sent; a non-200 status returns the empty string.
     */
    public String buscaUltimoProduto(List<String> argumentos) throws IOException
    {
        String retorno = "";
        URL ws = new URL(preferencias.getWebServiceUrl(Debug.isDebuggerConnected()) + "/fsSync_buscaUltimoDownloadProduto");
        HttpURLConnection boConnection = (HttpURLConnection)ws.openConnection();
        boConnection.setReadTimeout(60000);
        boConnection.setConnectTimeout(30000);
        boConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        boConnection.setRequestMethod("POST");
        boConnection.setDoOutput(true);
        String paramers = "usuario=INFORMATIVO" +
                "&senha=YOUR_PASSWORD" +
                "&imei="+argumentos.get(0);
        DataOutputStream dataOut = new DataOutputStream(boConnection.getOutputStream());
        dataOut.writeBytes(paramers);
        dataOut.flush();
        dataOut.close();
        if (boConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream ins = boConnection.getInputStream();
            String ret = "";
            byte[] buffer = new byte[1024];

            int count;
            while((count = ins.read(buffer)) >= 0){
                ret += new String(buffer, 0, count);
            }
            ins.close();
            retorno = util.getWebServiceRetStr(ret);
        }
        boConnection.disconnect();
        return retorno;
    }
}
