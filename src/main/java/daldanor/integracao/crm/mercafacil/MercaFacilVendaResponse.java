/*
 * Adds a success flag, read from key success, to MercaFacilResponse.
 */
package daldanor.integracao.crm.mercafacil;

public class MercaFacilVendaResponse extends MercaFacilResponse {
    private boolean success;
}
