/*
 * Provides the Swing version of the PDV screen. It resolves layout type names through
 * TipoComponente and creates each requested dialog class with the operator frame's JFrame as its
 * parent. It starts the display after the components are built and queues UI work on the Swing
 * event thread.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.PdvStatus;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.DaldanorPdvTela;
import daldanor.tela.Componente;
import daldanor.tela.DlgConfirmacao;
import daldanor.tela.DlgConsultaMercadoria;
import daldanor.tela.DlgCupomVerde;
import daldanor.tela.DlgEntradaDado;
import daldanor.tela.DlgListaSelecao;
import daldanor.tela.DlgMensagem;
import daldanor.tela.DlgMensagemAguardaDado;
import daldanor.tela.DlgMensagemProcessando;
import daldanor.tela.DlgPesquisaDigitacao;
import daldanor.tela.DlgQrCode;
import daldanor.tela.Frame;
import daldanor.tela.TipoPdvComponente;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SwingTela extends DaldanorPdvTela {
	
	@Override
	protected TipoPdvComponente getTipoPdvComponente(String tipo) {		
		return TipoComponente.fromDescricao(tipo);
	}

	public SwingTela(String leiaute) {
		super(leiaute);		
	}

	/**
	 * Maps each dialog interface to its Swing class. Most come from static getInstace or
	 * getInstance factories, while the processing and data-wait dialogs are created new on every
	 * call. An unlisted class yields null.
	 */
	@Override
	protected <T> T criaDialogo(Class<T> clazz) {
		final Frame framePrincipal = getFrameOperador();
		// The operator frame's visual component must be a JFrame, or this cast throws
		// ClassCastException.
		final JFrame componenteVisual = (JFrame) framePrincipal.getComponenteVisual();
		
		if(clazz == DlgMensagem.class)
			return (T) SwingDialogo.getInstace(componenteVisual);
		
		if(clazz == DlgEntradaDado.class)
			return (T) SwingDialogoEntradaDado.getInstace(componenteVisual);
		
		if(clazz == DlgConfirmacao.class)
			return (T) SwingDialogoConfirmacao.getInstace(componenteVisual);
		
		if(clazz == DlgConsultaMercadoria.class)
			return (T) SwingDialogoConsultaMercadoria.getInstace(componenteVisual);
		
		if(clazz == DlgCupomVerde.class)
			return (T) SwingDialogoCupomVerde.getInstace(componenteVisual);
		
		if(clazz == DlgPesquisaDigitacao.class){
			// The choice depends on the PDV status at the moment of the call, so the
			// product-lookup search is used only while a product consultation is running.
			if(PdvDaldanor.get().statusAtual() == PdvStatus.CONSULTANDO_MERCADORIA){
				return (T) SwingDialogoPesquisaFiltroMercadoria.getInstance(componenteVisual);
			} else {
				return (T) SwingDialogoPesquisaFiltro.getInstace(componenteVisual);
			}
		}
		
		if(clazz == DlgQrCode.class)
			return (T) SwingDialogoQrCode.getInstace(componenteVisual);
		
		if(clazz == DlgMensagemProcessando.class)
			return (T) new SwingDialogoProcessando(componenteVisual);
		
		if(clazz == DlgMensagemAguardaDado.class)
			return (T) new SwingDialogoAguardaDado(componenteVisual);
		
		return null;
	}

	@Override
	protected DlgListaSelecao criaDialogoSelecao(boolean multiSelecao) {		
		final Frame framePrincipal = getFrameOperador();
		
		// Multi-selection and single selection use separate dialog classes, both parented to the
		// operator frame.
		if(multiSelecao)
			return SwingDialogoMultiSelecao.getInstace((JFrame)framePrincipal.getComponenteVisual());
		else
			return SwingDialogoListaSelecao.getInstace((JFrame)framePrincipal.getComponenteVisual());
	}
	
	@Override
	protected void criaComponentes(Componente pai, String jsonArray) {		
		// The display is started only after the base class has created every component from the
		// layout.
		super.criaComponentes(pai, jsonArray);
		iniciaDisplay();
	}

	@Override
	public void executaThreadUI(Runnable acao) {		
		// invokeLater queues the action and returns at once, so the caller must not rely on its
		// effects having happened yet.
		SwingUtilities.invokeLater(acao);
	}
}
