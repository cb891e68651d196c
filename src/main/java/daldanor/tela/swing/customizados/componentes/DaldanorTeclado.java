/*
 * On-screen keyboard whose keys each send a Dado, marked as coming from the keyboard, to the PDV's
 * input queue. No key appears until a layout is chosen with utilizaTecladoNumerico or
 * utilizaTecladoTexto, and calling either one again rebuilds the panel. In envia, each key's label
 * decides the operation and the Tecla value that are sent.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Teclado na tela, numérico ou de texto. Cada tecla vai para a fila de entrada de dados como se
 * viesse do teclado físico.
 */
public class DaldanorTeclado extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final String BACKSPACE = "\u2190";
	public static final String LIMPA = "Limpa";
	public static final String ENTRA = "Entra";
	public static final String VEZES = "\u00d7";
	public static final String ESPACO = "Espaço";

	/**
	 * Numeric pad of four rows of four keys, with the control keys in the last column.
	 */
	private static final String[][] NUMERICO = { { "7", "8", "9", BACKSPACE }, { "4", "5", "6", LIMPA }, { "1", "2", "3", VEZES },
			{ "00", "0", ".", ENTRA } };
	private static final String[] NUMEROS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
	private static final String[][] LETRAS = { { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" }, { "A", "S", "D", "F", "G", "H", "J", "K", "L" },
			{ "Z", "X", "C", "V", "B", "N", "M", "." }, { ESPACO, BACKSPACE, LIMPA } };

	/**
	 * Button style that defaults to font size 24, with the layout's ESTILO_BOTAO merged over it.
	 */
	private final JsonObject estiloTecla;

	public DaldanorTeclado() {
		this(new JsonObject());
	}

	public DaldanorTeclado(JsonObject propriedades) {
		JsonObject fonte = new JsonObject();
		fonte.addProperty(TipoPropriedades.TAMANHO.toString(), 24);
		JsonObject padrao = new JsonObject();
		padrao.add(TipoPropriedades.FONTE.toString(), fonte);
		estiloTecla = DaldanorGson.jsonMerge(padrao, PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO));
		setOpaque(false);
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);
	}

	public void utilizaTecladoNumerico() {
		monta(NUMERICO);
	}

	/**
	 * Teclado de letras; comNumeros acrescenta a linha de números no topo.
	 */
	public void utilizaTecladoTexto(boolean comNumeros) {
		String[][] linhas = LETRAS;
		if (comNumeros) {
			// Builds a new array with the digit row first. LETRAS itself is not changed, so the
			// letters-only layout remains available.
			linhas = new String[LETRAS.length + 1][];
			linhas[0] = NUMEROS;
			System.arraycopy(LETRAS, 0, linhas, 1, LETRAS.length);
		}
		monta(linhas);
	}

	private void monta(String[][] linhas) {
		removeAll();
		// One outer row per key row. Each row splits its width equally among its keys, so keys in
		// a 10-key row are narrower than keys in a 3-key row.
		setLayout(new GridLayout(linhas.length, 1, 5, 5));
		for (String[] linha : linhas) {
			JPanel painelLinha = new JPanel(new GridLayout(1, linha.length, 5, 5));
			painelLinha.setOpaque(false);
			for (String tecla : linha) {
				DaldanorButton botao = new DaldanorButton(estiloTecla);
				botao.setText(tecla);
				botao.setFocusable(false);
				// Each button captures its own label for envia.
				botao.addActionListener(e -> envia(tecla));
				painelLinha.add(botao);
			}
			add(painelLinha);
		}
		revalidate();
	}

	private void envia(String tecla) {
		Dado dado = new Dado();
		dado.dispositivo = DispositivoEntrada.TECLADO;
		// Defaults to a plain key press; only ENTRA, LIMPA and VEZES change the operation.
		dado.operacao = Operacao.TECLA;
		switch (tecla) {
		case ENTRA:
			dado.operacao = Operacao.ENTRA;
			dado.valor = Tecla.ENTRA;
			break;
		case LIMPA:
			// LIMPA sends only the operation, with no value.
			dado.operacao = Operacao.LIMPA;
			break;
		case VEZES:
			dado.operacao = Operacao.VEZES;
			dado.valor = Tecla.VEZES;
			break;
		case BACKSPACE:
			dado.valor = Tecla.BACKSPACE;
			break;
		case "00":
			dado.valor = Tecla.DOUBLEZERO;
			break;
		case ".":
			dado.valor = Tecla.PONTO;
			break;
		case ESPACO:
			dado.valor = Tecla.ESPACO;
			break;
		default:
			// Letters and digits other than "00" are looked up by their label.
			dado.valor = Tecla.fromDescricao(tecla);
		}
		PdvDaldanor.get().getEntradaDado().insereDado(dado);
	}
}
