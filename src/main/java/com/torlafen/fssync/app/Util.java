/*
 * Static helpers for error logging, the installer URI of a downloaded APK and device identifiers.
 * log writes an exception to a per-day HTML file on external storage and, on a separate thread,
 * sends it to the server through wbsPoytara_Erro. uriInstalador is used by both the download
 * service and the receiver. getSerialNumber and getImei return null without phone-state permission
 * and return ANDROID_ID from Android 10 on.
 */
package com.torlafen.fssync.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;

import br.dpc.poytara.Rede.Telefone;

import com.torlafen.fssync.app.servicos.wbsPoytara_Erro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    /**
     * Reads the whole day's file and rewrites it with the new entry appended, so each call costs
     * time in proportion to that day's log size.
     */
    public static void log(Exception e, Context context){
        try{
            File raiz = new File(Environment.getExternalStorageDirectory(), preferencias.PATH_LOG);
            raiz.mkdirs();
            String path = raiz.getAbsolutePath();
            // Each file is named by the current date in dd-MM-yyyy form plus .html, so all errors
            // from one day share one file.
            String arquivoFinal = path + "/" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".html";

            // Conteúdo já gravado no log do dia
            final StringBuffer sb = new StringBuffer();
            if (new File(arquivoFinal).exists()) {
                Charset c = Charset.forName("UTF-8");
                FileInputStream fins = new FileInputStream(arquivoFinal);
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(fins, c);
                    BufferedReader br = new BufferedReader(inputStreamReader);
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, so old content is joined without them;
                        // entries are separated only by their <br /> tags.
                        sb.append(line);
                    }
                } finally {
                    fins.close();
                }
            }

            StackTraceElement[] pilha = e.getStackTrace();
            String msg = e.getMessage();
            // Only the top stack frame is reported. An exception with an empty stack trace makes
            // pilha[0] throw, which reaches the outer catch and writes nothing.
            final String metodo = pilha[0].getMethodName();
            int linha = pilha[0].getLineNumber();
            String strLinha = "";
            // getLineNumber returns a negative value when the line is unknown; in that case the
            // line field is left blank.
            if (linha > 0){
                strLinha = String.valueOf(linha);
            }
            String h = new SimpleDateFormat("HH:mm:ss").format(new Date());
            String mensagem = msg + " - ARQUIVO: " + pilha[0].getFileName() + " - LINHA: " + strLinha + " - HORA: " + h;
            Log.e("Erro", mensagem);

            String imei = "";
            // Without a context, the report is sent with an empty device id.
            if (context !=null){
                Telefone t = new Telefone();
                imei = t.pegarImei(context);
            }

            final String fimei = imei;
            // Envia o erro ao servidor em segundo plano
            Thread th = new Thread(new Runnable() {
                public void run() {
                    wbsPoytara_Erro w = new wbsPoytara_Erro();
                    try {
                        w.execute(fimei, mensagem, metodo, "Ison");
                    }catch (Exception er){
                    }
                }
            });

            th.start();

            String conteudo = "";
            conteudo += sb.toString();
            conteudo += "Erro: "     +msg          +"<br />";
            conteudo += "Hora: "     +h            +"<br />";
            conteudo += "Arquivo: "  +pilha[0].getFileName() +"<br />";
            conteudo += "Metodo: "   +metodo       +"<br />";
            conteudo += "Linha: "    +strLinha     +"<br />";
            conteudo += "<br />";

            // Uses the platform default charset, which is UTF-8 on Android and so matches the
            // UTF-8 read above.
            byte[] conteudoByte= conteudo.getBytes();
            // FileOutputStream replaces the file, which is why the old content was read into sb
            // first.
            FileOutputStream output = new FileOutputStream(arquivoFinal);
            output.write(conteudoByte);
            output.close();
        }catch (Exception ex){
            // Any failure here goes only to Logcat at info level, so log never throws to its
            // caller.
            Log.i(e.getMessage(), "Erro");
        }
    }

    /**
     * O APK baixado para o instalador: a partir do Android 7 por content:// (FileProvider do manifesto),
     * antes disso por file://
     */
    public static Uri uriInstalador(Context context, File arquivo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest as the package name
            // plus ".fileprovider"; otherwise getUriForFile throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", arquivo);
        }
        return Uri.fromFile(arquivo);
    }

    /**
     * Returns null when READ_PHONE_STATE is denied. Otherwise it returns Build.SERIAL before
     * Android 10 and ANDROID_ID from Android 10 on, because the hardware serial is not readable by
     * apps there.
     */
    public static String getSerialNumber(Context context) {
        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            return null;
        } else {
            String serialNumberCompat = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                serialNumberCompat = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                serialNumberCompat = Build.SERIAL;
            }

            return serialNumberCompat;
        }
    }

    /**
     * Follows the same pattern as getSerialNumber, but below Android 10 it reads
     * TelephonyManager.getDeviceId. From Android 10 the value is ANDROID_ID, not an IMEI.
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            return null;
        } else {
            String imeiCompat = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                imeiCompat = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                imeiCompat = telephonyManager.getDeviceId();
            }

            return imeiCompat;
        }
    }

}
