package br.dpc.poytara.Rede;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Funções primárias de um celular
 */
public class Telefone
{
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult must compare against
     * this value.
     */
    public static final int PERMISSAO_CODIGO = 12345;
    
    /**
     * Returns the telephony device id, or Build.SERIAL when that id is null or empty.
     */
    public String pegarImei(Context contexto)
    {
        TelephonyManager telephonyManager = (TelephonyManager)contexto.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();

        // Fazer a substituição caso não retorne um identificador
        if(imei == null)
        {
        	imei = Build.SERIAL;
        }
        else if(imei.equals(""))
        {
        	imei = Build.SERIAL;
        }

        return imei;
    }
    
    /**
     * Pegar as permissões
     * @param activity
     * @param permissoes
     * @return Retorna a quantidade de permissões que precisam ser preenchidas, 0 informa que todas estão liberadas
     * Sempre retorna 0 para Android abaixo da versão Marshmallow
     */
    public int permissao(AppCompatActivity activity, String[] permissoes)
    {
        // Runtime permissions exist only from Marshmallow (API 23). Earlier versions grant them at
        // install, so nothing is checked or requested.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return 0;
        
        List<String> ltPermissoes = new ArrayList<String>();
        
        for(String p : permissoes)
        {
            // Verificar se tem permissão
            if(activity.checkSelfPermission(p) !=  PackageManager.PERMISSION_GRANTED)
            {
                ltPermissoes.add(p);
            }
        }
        
        // Solicitatar acesso ao dispositvo
        if(ltPermissoes.size() > 0)
        {
            // Transferir a lista para o um array
            String[] pendentes = ltPermissoes.toArray(new String[0]);
            // Only the missing permissions are requested. The user answers asynchronously, so the
            // returned count reflects the state before that answer.
            activity.requestPermissions(pendentes, PERMISSAO_CODIGO);
        }
        
        return ltPermissoes.size();
    }

    /**
     * Pegar as permissões
     * @param activity
     * @param permissao
     * @return Retorna a quantidade de permissões que precisam ser preenchidas, 0 informa que todas estão liberadas
     * Sempre retorna 0 para Android abaixo da versão Marshmallow
     */
    public int permissao(AppCompatActivity activity, String permissao)
    {
        // Wraps the single permission in an array and uses the array overload.
        return permissao(activity, new String[]{permissao});
    }
    
    /**
     * Pegar as permissões
     * @param activity
     * @param permissoes
     * @return Retorna a quantidade de permissões que precisam ser preenchidas, 0 informa que todas estão liberadas
     * Sempre retorna 0 para Android abaixo da versão Marshmallow
     */
    public int permissao(Activity activity, String[] permissoes)
    {
        // Same logic as the AppCompatActivity overload, for a plain Activity.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return 0;

        List<String> ltPermissoes = new ArrayList<String>();

        for(String p : permissoes)
        {
            // Verificar se tem permissão
            if(activity.checkSelfPermission(p) !=  PackageManager.PERMISSION_GRANTED)
            {
                ltPermissoes.add(p);
            }
        }

        // Solicitatar acesso ao dispositvo
        if(ltPermissoes.size() > 0)
        {
            // Transferir a lista para o um array
            String[] pendentes = ltPermissoes.toArray(new String[0]);
            activity.requestPermissions(pendentes, PERMISSAO_CODIGO);
        }

        return ltPermissoes.size();
    }

    /**
     * Pegar as permissões
     * @param activity
     * @param permissao
     * @return Retorna a quantidade de permissões que precisam ser preenchidas, 0 informa que todas estão liberadas
     * Sempre retorna 0 para Android abaixo da versão Marshmallow
     */
    public int permissao(Activity activity, String permissao)
    {
        // Wraps the single permission in an array and uses the array overload.
        return permissao(activity, new String[]{permissao});
    }
}
