/*
 * Request type for the customer lookup; it adds no fields to MercaFacilRequest.
 */
package daldanor.integracao.crm.mercafacil;

public class MercaFacilConsultaClienteRequest extends MercaFacilRequest {
}
