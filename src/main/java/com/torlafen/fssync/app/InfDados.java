/*
 * Plain data holder with public mutable fields and no behaviour; every field starts null or zero
 * until a caller assigns it.
 */
package com.torlafen.fssync.app;

public class InfDados {
  public String codRepresentante = null;  
  public String Senha = null; 
  public String IMEI = null; 
  public String webService = null;
  public String endDownload = null; 
  public String pastaLocal = null;
  public String tamanhoMaximo = null;
  /**
   * Boxed, so null stays distinct from false as an unset value.
   */
  public Boolean sincronizar3g = null;
  public int agendamentoTipo = 0;
  public String agendamentoData = null;
  public String agendamentoHora = null;
  public int ultimoProduto = 0;
  public String ultimoProdutoData = null;
  
  
}
