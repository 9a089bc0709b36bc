package br.dpc.poytara.Atualizacao;

import android.content.Context;

import java.io.IOException;

public class Atualizacao {

    private Context context;
    private int appId;

    /**
     * Identificação do app no servidor
     * @return int
     */
    public int getAppId() {
        return appId;
    }

    /**
     * Identificação do app no servidor
     * @param appId Identificação do App
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    private String imei;

    /**
     * IMEI do celular que irá baixar a atualização
     * @return String
     */
    public String getImei() {
        return imei;
    }

    /**
     * IMEI do celular que irá baixar a atualização
     * @param imei IMEI do celular
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    private String currentVersao;

    /**
     * Versão atual do app
     * @return String
     */
    public String getCurrentVersao() {
        return currentVersao;
    }

    /**
     * Versão atual do app
     * @param currentVersao String
     */
    public void setCurrentVersao(String currentVersao) {
        this.currentVersao = currentVersao;
    }

    private infAtualizacao dadosAtualizacao;

    /**
     * Dados sobre a atualização
     * @return infAtualizacao
     */
    public infAtualizacao getDadosAtualizacao() {
        return dadosAtualizacao;
    }

    /**
     * Dados sobre a atualização
     * @param dadosAtualizacao infAtualizacao
     */
    public void setDadosAtualizacao(infAtualizacao dadosAtualizacao) {
        this.dadosAtualizacao = dadosAtualizacao;
    }

    public Atualizacao(Context context){
        this.context = context;
    }

    /**
     * Pega os dados para a nova atualização do servidor
     * @return infAtualizacao
     */
    private infAtualizacao pegarDadosNovaAtualizacao() {
        infAtualizacao ia = null;

        try {
            ia = new wbsVerificarAtualizacao().executar(String.valueOf(getAppId()),
                    getImei(), getCurrentVersao());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ia;
    }

    /**
     * Verifica se existe uma atualização
     * @return boolean
     */
    public boolean existe(){
        dadosAtualizacao = pegarDadosNovaAtualizacao();

        if(dadosAtualizacao == null) return false;

        return !dadosAtualizacao.getUrlDownload().trim().isEmpty();
    }
}
