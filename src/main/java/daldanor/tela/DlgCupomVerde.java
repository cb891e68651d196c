/*
 * Confirmation dialog type with no behaviour beyond DlgConfirmacao.
 */
package daldanor.tela;

public abstract class DlgCupomVerde extends DlgConfirmacao {

}
