/*
 * Holder for the parsed Android_UltimaVersao reply, filled in by PegarUltimaVersao; every field
 * stays null when nothing was parsed.
 */
package com.torlafen.fssync.app.servicos;

public class infVersao {
    public String idAplicativo = null;
    public String nomeAplicativo = null;
    public String dataParaAtualzar = null;
    public String numeroVersao = null;
    public String Apk = null;
    public String linkDeDownload = null;
    public String mensagemDeAtualizacao = null;
}
