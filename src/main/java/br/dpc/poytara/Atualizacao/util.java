/*
 * Helpers for the update flow: creating a folder on external storage, showing, refreshing or
 * cancelling the single update notification, and pulling the text out of a web-service XML reply.
 * The public notificacaoAtualizacao overloads all funnel into the private notificacao builder,
 * which either cancels the notification or builds and optionally posts it. All of them use the
 * same notification id, so each call replaces what the previous one showed. The last two overloads
 * take the returned builder, adjust it and post it themselves.
 */
package br.dpc.poytara.Atualizacao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.NotificationCompat;

import java.io.File;

public class util {

    /**
     * Creates only the last folder level under external storage and returns true when the path
     * already exists. mkdir's result is returned only when a new folder was needed.
     */
    public static boolean criarPasta(String nomePasta){
        File f = new File(Environment.getExternalStorageDirectory(), nomePasta);
        if(!f.exists()){
            return f.mkdir();
        }
        return true;
    }

    //region Notificação

    public static void notificacaoAtualizacao(Context context){
        notificacaoAtualizacao(context, null);
    }

    public static void notificacaoAtualizacao(Context context, String textoNotificacao)
    {
        notificacaoAtualizacao(context, textoNotificacao, 0);
    }

    /**
     * A null text selects FECHAR, so notificacaoAtualizacao(context) ends up cancelling the update
     * notification instead of showing one.
     */
    public static void notificacaoAtualizacao(Context context, String textoNotificacao, int duracao){
        notificacaoAtualizacao(context, textoNotificacao, duracao, (textoNotificacao != null) ? NOTIFICACAO_TIPO.ATUALIZACAO : NOTIFICACAO_TIPO.FECHAR);
    }

    public static void notificacaoAtualizacao(Context context, String textoNotificacao, int duracao, NOTIFICACAO_TIPO tipo){
        notificacao(context, "Atualização", textoNotificacao, preferencias.ID_NOTIFICACAO_ATUALIZACAO, duracao, tipo);
    }

    /**
     * The builder is not posted by notificacao (last argument false) because it is posted here,
     * after the vibration, the finished icon and the tap action that opens the downloaded file.
     */
    public static void notificacaoAtualizacao(Context context, String textoNotificacao, String path, String versao){
        NotificationCompat.Builder notification =
                notificacao(context,  "Atualização " + versao, textoNotificacao, preferencias.ID_NOTIFICACAO_ATUALIZACAO, 0, NOTIFICACAO_TIPO.ATUALIZACAO, false);

        notification.setVibrate(new long[] {100, 250, 100, 500});
        notification.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        notification.setContentIntent(getIntentAtualizacao(context, path));
        notification.setSmallIcon(android.R.drawable.stat_sys_download_done);
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(preferencias.ID_NOTIFICACAO_ATUALIZACAO, notification.build());
    }

    /**
     * On Android 5.0 and later the bar shows downloaded out of tamanhoCompleto and is reposted on
     * every call. On older versions it is indeterminate and posted only when downloaded is 0, so
     * the progress loop updates it just once.
     */
    public static void notificacaoAtualizacao(Context context, String textoNotificacao, int tamanhoCompleto, int downloaded, String path){
        NotificationCompat.Builder notification =
                notificacao(context,  "Atualização " + path, textoNotificacao, preferencias.ID_NOTIFICACAO_ATUALIZACAO, 0, NOTIFICACAO_TIPO.ATUALIZACAO, false);
        boolean isAndroidPos21 = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            isAndroidPos21 = true;

        notification.setProgress(tamanhoCompleto, downloaded, !isAndroidPos21);

        if(isAndroidPos21 || downloaded == 0 ) {
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(preferencias.ID_NOTIFICACAO_ATUALIZACAO, notification.build());
        }
    }

    private static NotificationCompat.Builder notificacao(Context context, String titulo, String textoNotificacao, int id, int duracao, NOTIFICACAO_TIPO tipoNotificacao) {

        return notificacao(context, titulo, textoNotificacao, id, duracao, tipoNotificacao, true);
    }

    /**
     * FECHAR cancels the id and returns null before the sleep. Any other type builds a non-ongoing
     * notification with the download icon and posts it only when showNotification is true.
     */
    private static NotificationCompat.Builder notificacao(Context context, String titulo, String textoNotificacao, int id, int duracao, NOTIFICACAO_TIPO tipoNotificacao, boolean showNotification) {
        NotificationCompat.Builder notificacao = null;
        NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(tipoNotificacao == NOTIFICACAO_TIPO.FECHAR){
            mNM.cancel(id);
            return null;
        } else {
            notificacao = new NotificationCompat.Builder(context);

            notificacao.setOngoing(false);
            notificacao.setContentTitle(titulo);
            notificacao.setContentText(textoNotificacao);

            switch (tipoNotificacao){
                case ATUALIZACAO:
                    break;
                case ERRO:
                    break;
            }

            notificacao.setSmallIcon(android.R.drawable.stat_sys_download);
            if(showNotification) {
                mNM.notify(id, notificacao.build());
            }
        }
        // Blocks the calling thread for duracao milliseconds; the shorter overloads pass 0.
        sleep(duracao);

        return notificacao;
    }

    /**
     * Builds a view intent for the file at path with the APK MIME type. The new-task flag is
     * needed because the activity is started from outside an activity.
     */
    private static PendingIntent getIntentAtualizacao(Context context, String path){
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(path);

        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static void sleep(int tempo){
        try {
            Thread.sleep(tempo);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns every angle bracket into '>' and splits on it. For an XML declaration followed by a
     * string element holding abc, the pieces are "", the declaration, "", "string", "abc",
     * "/string", so index 4 is the text. A reply without "<string" yields "".
     */
    public static String getWebServiceRetStr(String retorno){
        if(retorno.contains("<string")){
            String[] valRetorno = retorno.replace("<", ">").split(">");

            return valRetorno[4];
        }

        return "";
    }

    public enum NOTIFICACAO_TIPO {
        ATUALIZACAO,
        ERRO,
        FECHAR
    }

    //endregion
}
