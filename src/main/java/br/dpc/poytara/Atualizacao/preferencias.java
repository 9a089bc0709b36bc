/*
 * Fixed settings for the update feature: the web-service addresses, the key sent as both user and
 * password, the notification id and a list of Android permission names.
 */
package br.dpc.poytara.Atualizacao;

public class preferencias {
    public static final String WEB_SERVICE_URL_TESTE = "http://updates.example:4001/web-dev/android.asmx";
    public static final String WEB_SERVICE_URL = "http://updates.example:4001/android/android.asmx";
    public static final String WEB_SERVICE_CHAVE = "YOUR_WEB_SERVICE_KEY";
    /**
     * util passes this one id to every notify and cancel call, so each new update notification
     * replaces the one shown before.
     */
    public static final int ID_NOTIFICACAO_ATUALIZACAO = 1;
    public static final String[] PERMISSOES = {
            "android.permission.INTERNET",
            "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE"};

    /**
     * true selects the test address and false the production one.
     */
    public static String getWebServiceUrl(boolean usarTeste){
        return usarTeste ? WEB_SERVICE_URL_TESTE : WEB_SERVICE_URL;
    }
}
