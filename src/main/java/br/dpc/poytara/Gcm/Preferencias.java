/*
 * Shared string keys: the bundle extra names for the GCM project ID and token, and a log tag.
 */
package br.dpc.poytara.Gcm;

public class Preferencias
{
    public static final String GCM_SHARED_PROJETO_ID    = "GcmProjetoId";
    public static final String GCM_SHARED_TOKEN         = "GcmToken";
    public static final String UTIL_ERRO_TAG            = "poytara.gcm.erro";
}
