package br.dpc.poytara.Atualizacao;

public class infAtualizacao {

    private String urlDownload = "";

    /**
     * Endereço para baixar a atualização; vazio quando não há atualização
     * @return String
     */
    public String getUrlDownload() {
        return urlDownload;
    }

    /**
     * Endereço para baixar a atualização
     * @param urlDownload String
     */
    public void setUrlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    private String nomeArquivo;

    /**
     * Nome do arquivo da atualização
     * @return String
     */
    public String getNomeArquivo() {
        return nomeArquivo;
    }

    /**
     * Nome do arquivo da atualização
     * @param nomeArquivo String
     */
    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    private long tamanho;

    /**
     * Tamanho do arquivo da atualização
     * @return long
     */
    public long getTamanho() {
        return tamanho;
    }

    /**
     * Tamanho do arquivo da atualização
     * @param tamanho long
     */
    public void setTamanho(long tamanho) {
        this.tamanho = tamanho;
    }
}
