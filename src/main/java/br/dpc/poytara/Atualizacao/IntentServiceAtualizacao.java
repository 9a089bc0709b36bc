package br.dpc.poytara.Atualizacao;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IntentServiceAtualizacao extends IntentService {

    public static final String INTENT_SERVICE_NAME = "IntentServiceAtualizacaoApp";
    public static final String PARAM_URL_DOWNLOAD = "url_download";
    public static final String PARAM_NOME_ARQUIVO = "nome_arquivo";
    public static final String PARAM_TAMANHO = "tamanho";
    public static final String PARAM_LOCAL_DOWNLOAD = "local_download";

    public IntentServiceAtualizacao(String name){
        super(INTENT_SERVICE_NAME);
    }

    /**
     * Baixa a atualização
     * @param intentRequest Intent
     */
    @Override
    protected void onHandleIntent(Intent intentRequest){
        if(intentRequest == null)
        {
            Log.e("Erro", "Intent com valor nulo.");
            return;
        }

        Bundle parametros = intentRequest.getExtras();

        if(parametros == null){
            Log.e("Erro", "Parâmetros com valor nulo.");
            return;
        }

        infAtualizacao dadosAtualizacao = new infAtualizacao();
        dadosAtualizacao.setUrlDownload(parametros.getString(PARAM_URL_DOWNLOAD));
        dadosAtualizacao.setNomeArquivo(parametros.getString(PARAM_NOME_ARQUIVO));
        dadosAtualizacao.setTamanho(parametros.getLong(PARAM_TAMANHO));

        String localDownload = parametros.getString(PARAM_LOCAL_DOWNLOAD);
        wbsBaixarAtualizacao baixarAtualizacao;
        int totalArquivo;
        InputStream in;

        //Pega inputstream para baixar
        try {
            baixarAtualizacao = new wbsBaixarAtualizacao(getApplicationContext());
            totalArquivo = baixarAtualizacao.executar(dadosAtualizacao);
            in = baixarAtualizacao.getIn();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        byte[] raw = new byte[1024];
        int l;
        int tamanho = 0;

        FileOutputStream fos = null;

        try {
            //Cria uma pasta dentro do sdcard
            util.criarPasta(localDownload);

            //e grava o arquivo baixado no mesmo
            String path = Environment.getExternalStorageDirectory() + File.separator + localDownload +
                    File.separator + new File(dadosAtualizacao.getNomeArquivo()).getName();

            File arquivo = new File(path);

            //Se o arquivo já existir apaga o mesmo
            if(arquivo.exists()){
                arquivo.delete();
            }

            fos = new FileOutputStream(path);

            inicioDowload(totalArquivo);

            try{
                //Lê o arquivo pelo inputStream
                while ((l = in.read(raw)) >= 0) {
                    fos.write(raw, 0, l);
                    tamanho += l;

                    progressoDownload(totalArquivo, tamanho);
                }
            } finally {
                if(baixarAtualizacao.getHttpURLConnection() != null){
                    baixarAtualizacao.getHttpURLConnection().disconnect();
                }
            }

            fimDownload(new File(path));
        } catch (Exception e) {
            //Falhas na gravação são ignoradas; os streams são fechados abaixo
        } finally {
            if(fos != null){
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Evento que ocorre quando termina o download do arquivo
     * @param arquivo File
     */
    public void fimDownload(File arquivo){}

    /**
     * Evento para ser tratado quando começa o download do arquivo
     * @param totalArquivo int
     */
    public void inicioDowload(int totalArquivo){}

    /**
     * Evento para retornar o progresso de download do arquivo
     * @param totalArquivo int
     * @param downloaded int
     */
    public void progressoDownload(int totalArquivo, int downloaded){}
}
