/*
 * Product lookup dialog. setMercadoria fills and opens an operator dialog showing the product
 * description, price and an optional image. criaDialogoCliente builds a button-less copy of the
 * same layout on the client frame. The operator dialog's buttons are chosen from the configuration
 * when the dialog is built, and their actions go to inherited callbacks. liberaAcaoBotao lets only
 * one press of Vender Item or Informar merc. take effect. fechar closes the operator dialog and
 * also the latest client dialog.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.Configs;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;
import daldanor.tela.DlgConsultaMercadoria;
import daldanor.tela.Frame;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.dialogo.DialogoConsultaMercadoria;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;
import daldanor.tela.swing.customizados.componentes.DaldanorJTextPane;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwingDialogoConsultaMercadoria extends DlgConsultaMercadoria {
	private DaldanorDialog daldanorDialogo;
	private DaldanorDialog daldanorDialogoCliente;
	private JLabel descPreco;
	private DaldanorJTextPane descMercadoria;
	private static SwingDialogoConsultaMercadoria instace;
	private DaldanorPainel painelInfoMercadoria;
	private JPanel corpoDialogo;
	private DialogoConsultaMercadoria consMercadoria = DialogoConsultaMercadoria.getInstance();
	private JLabel labelImagemMercadoria;
	private DaldanorButton botaoVenderMercadoria;
	private JLabel subDescricao;
	/**
	 * Set only when getInstace creates the instance; buscaFrameCliente relies on it.
	 */
	private static Tela telaPrincipal;

	public static SwingDialogoConsultaMercadoria getInstace(JFrame tela) {
		if (instace == null) {
			instace = new SwingDialogoConsultaMercadoria(tela);
			telaPrincipal = Tela.get();
		}
		return instace;
	}

	public SwingDialogoConsultaMercadoria(JFrame tela) {

		daldanorDialogo = new DaldanorDialog(tela, consMercadoria);
		corpoDialogo = new JPanel(new BorderLayout(1, 1));
		corpoDialogo.setOpaque(false);
		// The info panel must exist before criaDescMercadoria runs, because that method adds the
		// text pane and price label to it.
		painelInfoMercadoria = new DaldanorPainel(consMercadoria.getDescricao(), new BorderLayout(1, 1));
		criaDescMercadoria();
		corpoDialogo.add(painelInfoMercadoria, BorderLayout.CENTER);

		labelImagemMercadoria = new JLabel();
		labelImagemMercadoria.setVisible(false);
		painelInfoMercadoria.add(labelImagemMercadoria, BorderLayout.WEST);

		// The buttons are chosen here from the configuration at construction time; later
		// configuration changes do not add or remove them.
		if (ConfigService.getInstance().asBoolean(Configs.PER_VENDER_CONSULTANDO)) {
			botaoVenderMercadoria = daldanorDialogo.criaBotao("Vender Item", e -> {
				if(liberaAcaoBotao) {
					// Asks for the product currently shown to be registered as a sale, by the code
					// of mercadoria.
					botaoPressionado(Operacao.REGISTRA_ITEM, mercadoria.getCodigo());
				}
				liberaAcaoBotao = false;
			});
		}

		// Informar merc. appears only when no keyboard is attached or when dialogs are configured
		// to always show.
		if (PdvDaldanor.get().getTeclado() == null
				|| ConfigService.getInstance().asBoolean(Configs.GER_EXIBE_SEMPRE_DIALOGOS)) {
			daldanorDialogo.criaBotao("Informar merc.", e -> {
				if(liberaAcaoBotao) {
					fechar();
					botaoEntra();
				}
				liberaAcaoBotao = false;
			});
		}
		daldanorDialogo.criaBotao("Cancelar", e -> {
			// Cancel closes the dialog and calls botaoCancelar, but unlike the other buttons it
			// leaves liberaAcaoBotao unchanged.
			if(liberaAcaoBotao) {
				fechar();
				botaoCancelar();
			}
		});
		
		subDescricao = new JLabel("<html></html>");
		// The hint uses half the description font size with integer division, so 25 points gives
		// 12. This needs descMercadoria, which is why criaDescMercadoria must run first.
		subDescricao.setFont(new Font("Arial", Font.PLAIN, (descMercadoria.getFont().getSize()/2)));
		painelInfoMercadoria.setOpaque(false);
		subDescricao.setOpaque(false);
		subDescricao.setHorizontalAlignment(TipoAlinhamento.CENTRO.getCodigo());
		corpoDialogo.add(subDescricao, BorderLayout.SOUTH);

		daldanorDialogo.setCorpoDialogo(corpoDialogo);

	}

	private void criaDescMercadoria() {
		JPanel jPanel = new JPanel(new BorderLayout(1, 1));
		descMercadoria = new DaldanorJTextPane();
		SwingEstiloHelper.aplicaFonte(descMercadoria,consMercadoria.getDescricao());
		jPanel.setOpaque(false);
		jPanel.add(descMercadoria, BorderLayout.CENTER);

		descPreco = new JLabel();
		SwingEstiloHelper.aplicaFonte(descPreco,consMercadoria.getDescricao());
		jPanel.add(descPreco, BorderLayout.SOUTH);
		painelInfoMercadoria.add(jPanel, BorderLayout.CENTER);
	}
	
	private void atualizaTextoDica() {
		// For example, with the cash register open and selling while consulting enabled, the hint
		// reads "Digite o código da Mercadoria, ESC para sair ou ENTER para vender".
		String msgAux = "Digite o código da Mercadoria";
		if (PdvDaldanor.get().getStatus().contains(PdvStatus.CAIXA_ABERTO)
				&& ConfigService.getInstance().asBoolean(Configs.PER_VENDER_CONSULTANDO)) {
			msgAux += ", ESC para sair ou ENTER para vender";
		}else {
			msgAux += " ou ESC para sair";
		}
		subDescricao.setText(msgAux);
	}
	
	@Override
	public void fechar() {
		daldanorDialogo.doFechar();
		if(daldanorDialogoCliente != null) {
			daldanorDialogoCliente.doFechar();
		}
	}

	@Override
	public void setMercadoria(Mercadoria mercadoria) {
		this.beforeMostrar();
		
		// The image is shown only when the product has base64 image data and the dialog is
		// configured to show images. In that case the texts align left beside it; otherwise they
		// are centred.
		if (!StringUtil.nullOrEmpty(mercadoria.getImagem()) && consMercadoria.isExibeImagem()) {
			ImageIcon imageIcon = new ImageIcon(StringUtil.base64toByte(mercadoria.getImagem()));
			Image icon = SwingEstiloHelper.alteraImageIcon(imageIcon,consMercadoria.getImagem());
			labelImagemMercadoria.setIcon(new ImageIcon(icon));
			labelImagemMercadoria.setVisible(true);
			descMercadoria.aplicaAlinhamento(0);//esquerda
			descPreco.setHorizontalAlignment(TipoAlinhamento.ESQUERDA.getCodigo());
		}else {
			descMercadoria.aplicaAlinhamento(1);//centro
			labelImagemMercadoria.setVisible(false);
			descPreco.setHorizontalAlignment(TipoAlinhamento.CENTRO.getCodigo());
		}
		
		this.atualizaTextoDica();
		if (botaoVenderMercadoria != null) {
			// Selling is possible only while the status contains CAIXA_ABERTO, so the button is
			// enabled or disabled again on every show.
			botaoVenderMercadoria.setEnabled(PdvDaldanor.get().getStatus().contains(PdvStatus.CAIXA_ABERTO));
		}
		// ret.a holds the description text and ret.b the price text shown below it.
		Tuple2<String,String> ret = this.retornaDescPrecoMercadoria(mercadoria);
		descMercadoria.setText(ret.a);
		if(mercadoria.isBalanca()) {
			// Weighed products show the per-kilo price from getPrecoAtual(1), the weight and the
			// weighed price; other products show only the unit price.
			descPreco.setText("<html><div style='text-align: center;'>Preço do KG: R$ " + Utl.formataMoeda(mercadoria.getPrecoAtual(1)) +""
					+ "<br/> Peso: " + mercadoria.getPeso() + "kg"
							+ " Preço Pesado: R$ " + ret.b +"</div></html>");
		}else {
			descPreco.setText("Preço unitário: R$ " + ret.b);
		}
		daldanorDialogo.doMostrar("Mercadoria encontrada");
	}
	
	@Override
	public void criaDialogoCliente(Mercadoria mercadoria) {
		// Each call builds a new client dialog and replaces daldanorDialogoCliente, so fechar closes
		// only the most recent one. If no client frame qualifies, nothing is shown.
		DialogoConsultaMercadoria dialogoConsMercadoria = DialogoConsultaMercadoria.getInstance();
		JFrame frameCliente = null;
		frameCliente = this.buscaFrameCliente(dialogoConsMercadoria);
		if(frameCliente == null) {
			return;
		}
		// The body is rebuilt from local components that mirror the operator layout, without
		// buttons, and its hint label stays empty.
		daldanorDialogoCliente = new DaldanorDialog(frameCliente, dialogoConsMercadoria);
		JPanel corpoDialogo = new JPanel(new BorderLayout(1, 1));
		corpoDialogo.setOpaque(false);
		
		DaldanorPainel painelInfoMercadoria = new DaldanorPainel(dialogoConsMercadoria.getDescricao(), new BorderLayout(1, 1));
		
		JPanel jPanel = new JPanel(new BorderLayout(1, 1));
		DaldanorJTextPane descMercadoria = new DaldanorJTextPane();
		SwingEstiloHelper.aplicaFonte(descMercadoria,dialogoConsMercadoria.getDescricao());
		jPanel.setOpaque(false);
		jPanel.add(descMercadoria, BorderLayout.CENTER);
		
		JLabel descPreco = new JLabel();
		SwingEstiloHelper.aplicaFonte(descPreco,dialogoConsMercadoria.getDescricao());
		jPanel.add(descPreco, BorderLayout.SOUTH);
		painelInfoMercadoria.add(jPanel, BorderLayout.CENTER);
		
		corpoDialogo.add(painelInfoMercadoria, BorderLayout.CENTER);
		
		JLabel labelImagemMercadoria = new JLabel();
		labelImagemMercadoria.setVisible(false);
		painelInfoMercadoria.add(labelImagemMercadoria, BorderLayout.WEST);

		JLabel subDescricao = new JLabel("<html></html>");
		subDescricao.setFont(new Font("Arial", Font.PLAIN, (descMercadoria.getFont().getSize()/2)));
		painelInfoMercadoria.setOpaque(false);
		subDescricao.setOpaque(false);
		subDescricao.setHorizontalAlignment(TipoAlinhamento.CENTRO.getCodigo());
		corpoDialogo.add(subDescricao, BorderLayout.SOUTH);

		daldanorDialogoCliente.setCorpoDialogo(corpoDialogo);
		
		// The image and alignment follow the same rule as in setMercadoria.
		if (!StringUtil.nullOrEmpty(mercadoria.getImagem()) && dialogoConsMercadoria.isExibeImagem()) {
			ImageIcon imageIcon = new ImageIcon(StringUtil.base64toByte(mercadoria.getImagem()));
			Image icon = SwingEstiloHelper.alteraImageIcon(imageIcon,dialogoConsMercadoria.getImagem());
			labelImagemMercadoria.setIcon(new ImageIcon(icon));
			labelImagemMercadoria.setVisible(true);
			descMercadoria.aplicaAlinhamento(0);//esquerda
			descPreco.setHorizontalAlignment(TipoAlinhamento.ESQUERDA.getCodigo());
		}else {
			descMercadoria.aplicaAlinhamento(1);//centro
			labelImagemMercadoria.setVisible(false);
			descPreco.setHorizontalAlignment(TipoAlinhamento.CENTRO.getCodigo());
		}
		
		Tuple2<String,String> ret = this.retornaDescPrecoMercadoria(mercadoria);
		descMercadoria.setText(ret.a);
		if(mercadoria.isBalanca()) {
			descPreco.setText("<html><div style='text-align: center;'>Preço do KG: R$ " + Utl.formataMoeda(mercadoria.getPrecoAtual(1)) +""
					+ "<br/> Peso: " + mercadoria.getPeso() + "kg"
							+ " Preço Pesado: R$ " + ret.b +"</div></html>");
		}else {
			descPreco.setText("Preço unitário: R$ " + ret.b);
		}
		daldanorDialogoCliente.doMostrar();
		
	}
	
	// Frame do cliente, desde que ele tenha o dialogo de consulta configurado
	private JFrame buscaFrameCliente(DialogoConsultaMercadoria dialogoConsultaMercadoria) {
		
		// Finds the position of the client frame among the created screens by identity. The
		// configuration check does not depend on i, so a client frame without CONSULTA_PRODUTO
		// yields null.
		Integer index = null;
		for (int i = 0; i < telaPrincipal.getTelasCriadas().size(); i++) {
			if(telaPrincipal.getTelasCriadas().get(i) == telaPrincipal.getFrameCliente() 
					&& this.temDialogoInformacao(telaPrincipal.getFrameCliente()) ) {
				index = i;
				break;
			}
		}

		if(index != null) {
			// The client screen's visual component must be a JFrame, or the cast fails.
			return (JFrame) telaPrincipal.getTelasCriadas().get(index).getComponenteVisual();
		}
		return null;
	}
	
	private boolean temDialogoInformacao(Frame frameCliente) {
		String dialogoConsulta = "CONSULTA_PRODUTO";
		// The list is comma separated and matched exactly. "A,CONSULTA_PRODUTO" matches, but "A,
		// CONSULTA_PRODUTO" does not, because only the ends of the whole string are trimmed.
		String[] listaDialogos = frameCliente.getDialogoInformacoes().trim().split("\\,");
		for (int i = 0; i < listaDialogos.length; i++) {
			if(listaDialogos[i].equals(dialogoConsulta)) {
				return true;
			}
		}
		return false;
	}
	

}
