/*
 * Holds the app's constant names: notification channel, storage folders, a web service key name
 * and two web service endpoints. getWebServiceUrl returns the test endpoint only while a debugger
 * is attached to the process, and the production one otherwise.
 */
package com.torlafen.fssync.app;

import android.os.Debug;

public class preferencias {
    public static final String CHANNEL_ID = "Ison-9";
    public static final String PATH_APP = "Ison";
    public static final String PATH_LOG = "Ison/Log";
    public static final String WEB_SERVICE_CHAVE = "WEB_SERVICE_KEY";
    public static final String WEB_SERVICE_URL_OFICIAL = "http://ws.example:4001/android/android.asmx";
    public static final String WEB_SERVICE_URL_TESTE = "http://ws.example:4001/web-dev/android.asmx";


    public static String getWebServiceUrl(){
        if(Debug.isDebuggerConnected()){
            return WEB_SERVICE_URL_TESTE;
        }else{
            return WEB_SERVICE_URL_OFICIAL;
        }

    }
}
