/*
 * Declares an empty class with no fields or methods.
 */
package br.dpc.poytara.Rede;

public class Xml
{

}
