/*
 * Shows a QR code image with a value label beneath it in a dialog on the given frame, and can
 * build a second copy on a customer monitor. The constructor builds the operator dialog once.
 * criaDialogoCliente builds the customer copy from the same DialogoQrCode settings, using the
 * private cria helpers. mostrar and fechar drive both dialogs together, so the customer copy
 * appears only if criaDialogoCliente ran first.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.DlgQrCode;
import daldanor.tela.Frame;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;
import daldanor.tela.swing.customizados.componentes.DaldanorImagem;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwingDialogoQrCode extends DlgQrCode {

	private DaldanorDialog daldanorDialogo; 
	private DaldanorDialog dialogoCliente;
	
	/**
	 * Cached by getInstace; once it is set, later calls return it and ignore the frame they pass.
	 */
	private static SwingDialogoQrCode instance;
	
	private DaldanorPainel corpoDialogo;
	private DaldanorImagem painelQrCode;
	
	private JLabel valorLabel;
	private JPanel painelInfo;
	
	public static SwingDialogoQrCode getInstace(JFrame tela) {
		if( instance==null ) {
			instance = new SwingDialogoQrCode( tela );
		} 
		return instance;
	}
	
	public SwingDialogoQrCode( JFrame tela ) {
		DialogoQrCode instance = DialogoQrCode.getInstance();

		int sizeImagem = instance.getImagemTamanho();
		
		// The dialog must exist before corpoDialogo is sized, because the body panel's width and
		// height are read from it.
		daldanorDialogo = new DaldanorDialog( tela, instance );
		
		//Titulo
		daldanorDialogo.getTitulo().setVisible( false );
		
		//Corpo dialogo
		corpoDialogo = new DaldanorPainel( new JsonObject() );
		corpoDialogo.setLayout( null );
		// Takes the body panel's size as it stands now; with the null layout, the child bounds set
		// below are absolute positions within this size.
		corpoDialogo.setBounds( 0, 0, daldanorDialogo.getPainelCorpo().getWidth(), daldanorDialogo.getPainelCorpo().getHeight() );
		corpoDialogo.setOpaque( false );
		
		//Painel informacoes
		painelInfo = new JPanel( new BorderLayout() );
		painelInfo.setOpaque( false );
		
		//Valor 
		valorLabel = new JLabel("R$ 0,00");
		valorLabel.setOpaque( false );
		valorLabel.setHorizontalAlignment( TipoAlinhamento.CENTRO.getCodigo() );
		SwingEstiloHelper.aplicaFonte( valorLabel, instance.getDescricao() );
		// Rebuilds the font five points larger than the one aplicaFonte applied, keeping its name
		// and style, so a 14-point font becomes 19.
		valorLabel.setFont( new Font(valorLabel.getFont().getFontName(), valorLabel.getFont().getStyle(), valorLabel.getFont().getSize()+5 ) );
		painelInfo.add( valorLabel, BorderLayout.SOUTH );
		
		//QrCode
		painelQrCode = new DaldanorImagem();
		painelQrCode.setBounds( 0, 0, sizeImagem, sizeImagem );
		painelQrCode.setLarguraImagem( sizeImagem );
		painelQrCode.setAlturaImagem( sizeImagem );
		painelInfo.add( painelQrCode, BorderLayout.CENTER );
		
		//Inserir painel info
		int alturaPainel = sizeImagem+(int)valorLabel.getPreferredSize().getHeight();
		// Centers a panel exactly as wide as the image and as tall as the image plus the label;
		// with a 400x300 body, image 200 and label 20 high, the height is 220, x=(400-200)/2=100
		// and y=(300-220)/2=40.
		painelInfo.setBounds( (corpoDialogo.getWidth()-sizeImagem)/2, (corpoDialogo.getHeight()-alturaPainel)/2, sizeImagem, alturaPainel );
		corpoDialogo.add( painelInfo, BorderLayout.CENTER );
		
		//Montar dialogo
		daldanorDialogo.getPainelCorpo().setOpaque( false );;
		daldanorDialogo.setCorpoDialogo( corpoDialogo );
		
		//Adicionar botao cancelar
		daldanorDialogo.criaBotao("Cancelar", e -> botaoCancela() );
	}
	
	/**
		Seta o qr code
		
		@param valor valor do qrcode
		@param qrCode imagem do qrcode
	 */
	@Override
	public void setQrCode( String valor, byte[] qrCode ) {
		// Updates only the operator dialog; the customer dialog keeps the value and image given to
		// criaDialogoCliente. The bytes are also stored in the inherited qrCode field.
		valorLabel.setText( valor );
		painelQrCode.setImagem( qrCode );
		painelQrCode.repaint();
		painelInfo.repaint();
		this.qrCode = qrCode;
	}
	
	/**
		Executa o dialogo
	 * @param valor valor do qrcode
	 * @param qrCode imagem do qrcode
	 */
	@Override
	public void mostrar( String valor, byte[] qrCode ) {
		// beforeMostrar runs before the content is set and before either dialog is shown.
		beforeMostrar();
		
		setQrCode( valor, qrCode );
		daldanorDialogo.doMostrar();
		
		// dialogoCliente stays null until criaDialogoCliente runs, and in that case only the
		// operator dialog is shown.
		if( dialogoCliente!=null ) {
			dialogoCliente.doMostrar();
		}
	}
	
	@Override
	public void fechar() {
		// Closes the operator dialog first, then the customer copy if one was built.
		daldanorDialogo.doFechar();
		
		if( dialogoCliente!=null ) {
			dialogoCliente.doFechar();
		}
	}
	
	/**
	 * Cria dialogo cliente qrCode
	 */
	@Override
	public void criaDialogoCliente( String valor, byte[] qrCode ) {
		// Each call builds a fresh customer dialog and replaces any earlier one; the dialog is not
		// shown here, only by mostrar.
		DialogoQrCode instance = DialogoQrCode.getInstance();
		int sizeImagem = instance.getImagemTamanho();
		
		// Is null when the configured monitor has no created screen, and the dialog is then
		// constructed with a null frame.
		JFrame frameCliente = getFrameCliente( instance.getMonitor() );
		
		dialogoCliente = new DaldanorDialog( frameCliente, instance );
		dialogoCliente.getTitulo().setVisible( false );

		DaldanorPainel corpo = criaCorpoDialogo( dialogoCliente );
		
		JPanel info = new JPanel( new BorderLayout() );
		info.setOpaque( false );
		
		JLabel labelValor = criaLabelValor( instance );
		info.add( labelValor, BorderLayout.SOUTH );
		
		DaldanorImagem painelQrCode = criaQrCode( sizeImagem );
		info.add( painelQrCode, BorderLayout.CENTER );
		
		int alturaPainel = sizeImagem+(int)labelValor.getPreferredSize().getHeight();
		info.setBounds( (corpo.getWidth()-sizeImagem)/2, (corpo.getHeight()-alturaPainel)/2, sizeImagem, alturaPainel );
		corpo.add( info, BorderLayout.CENTER );
		
		dialogoCliente.getPainelCorpo().setOpaque( false );
		dialogoCliente.setCorpoDialogo( corpo );
		
		// Value and image are set directly on these local components, because setQrCode reaches
		// only the operator dialog.
		labelValor.setText( valor );
		labelValor.repaint();
		painelQrCode.setImagem( qrCode );
		painelQrCode.repaint();
		
		this.qrCode = qrCode;
	}
	
	/**
	 * Retorna o frame do dialogo cliente
	 * 
	 * @param monitorDialogo numero do monitor (iniciando em 1)
	 */
	private JFrame getFrameCliente( int monitorDialogo ) {
		// Converts the 1-based monitor number to a list index, so monitor 2 reads screen index 1.
		// Monitor 0, or a number above the count of created screens, yields null.
		monitorDialogo--;
		JFrame frameCliente = null;
		if( monitorDialogo>=0 && monitorDialogo < Tela.get().getTelasCriadas().size() ) {
			frameCliente = (JFrame)Tela.get().getTelasCriadas().get( monitorDialogo ).getComponenteVisual();
		}
		
		return frameCliente;
	}
	
	/**
	 * Cria corpo dialogo
	 * @param dialogo dialogo que recebera o corpo
	 */
	private DaldanorPainel criaCorpoDialogo( DaldanorDialog dialogo ) {
		DaldanorPainel corpo = new DaldanorPainel( new JsonObject() );
		corpo.setLayout( null );
		corpo.setBounds( 0, 0, dialogo.getPainelCorpo().getWidth(), dialogo.getPainelCorpo().getHeight() );
		corpo.setOpaque( false );
		
		return corpo;
	}
	
	private JLabel criaLabelValor( DialogoQrCode instance ) {
		JLabel labelValor = new JLabel("R$ 0,00");
		labelValor.setOpaque( false );
		labelValor.setHorizontalAlignment( TipoAlinhamento.CENTRO.getCodigo() );
		SwingEstiloHelper.aplicaFonte( labelValor, instance.getDescricao() );
		labelValor.setFont( new Font(labelValor.getFont().getFontName(), labelValor.getFont().getStyle(), labelValor.getFont().getSize()+5 ) );
		
		return labelValor;
	}
	
	private DaldanorImagem criaQrCode( int tamanhoImagem ) {
		DaldanorImagem imagem = new DaldanorImagem();
		imagem.setBounds( 0, 0, tamanhoImagem, tamanhoImagem );
		imagem.setLarguraImagem( tamanhoImagem );
		imagem.setAlturaImagem( tamanhoImagem );
		
		return imagem;
	}
}
