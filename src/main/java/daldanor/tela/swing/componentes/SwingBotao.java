/*
 * Swing button of the screen framework. criaComponente parses the JSON properties, builds the
 * DaldanorButton and copies the operation, complement, client-status and action flags into the
 * inherited Botao fields. A click can first gather form input from the parent panel, and then
 * reaches the inherited botaoPressionado unless validation fails. setEnabled recomputes the
 * enabled state from the global PDV status.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.Operacao;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Botao;
import daldanor.tela.Componente;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorEditText;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLayeredPane;

public class SwingBotao extends Botao {

	private DaldanorButton botao;

	public SwingBotao(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	protected void criaComponente(String json) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json, JsonObject.class);
		// The visual button is built from the full property object; the lines below only extract
		// the behaviour fields.
		botao = new DaldanorButton(propriedades);
		operacao = Operacao.fromString(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.OPERACAO));
		complemento = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.COMPLEMENTO);
		statusCliente = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.STATUS_CLIENTE);
		acaoRemota = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.ACAO_REMOTA);
		statusClienteRetorno = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.STATUS_CLIENTE_RETORNO);
		statusClienteTempo = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.STATUS_CLIENTE_TEMPO);
		acaoSincrona = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.ACAO_SINCRONA);
		completo = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.COMPLETO);
		// Held in a local so the listener uses the value read when the component was created.
		boolean submit = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.SUBMIT);
		
		// With submit set and a SwingPainel parent, the texts of the panel's direct DaldanorEditText
		// children are sent as JSON in parametro before botaoPressionado runs.
		botao.addActionListener(e -> {
			if (submit && pai instanceof SwingPainel) {
				Map<String,String> params = new HashMap<>();
				SwingPainel p = (SwingPainel) pai;
				JLayeredPane componenteVisual = p.getComponenteVisual();
				boolean houvErro = false;
				// Only direct children of the panel's layered pane are scanned, so fields nested
				// in inner panels are not submitted. Entries are keyed by bind name, and a later
				// field with the same bind name overwrites an earlier one.
				for (Component component : componenteVisual.getComponents()) {
					if (component instanceof DaldanorEditText) {
						DaldanorEditText ed = (DaldanorEditText) component;
						if (ed.validaTipo()) {
							params.put(ed.getNomeBind(), ed.getTexto());
						} else {
							houvErro = true;
						}
					}
				}
				// One invalid field cancels the whole press, so neither parametro nor
				// botaoPressionado is touched. Every field is still checked before this point.
				if (houvErro) return;
				String json1 = DaldanorGson.getGson().toJson(params);
				parametro = json1;
			}
			botaoPressionado();
		});
	}

	@Override
	public DaldanorButton getComponenteVisual() {
		return botao;
	}

	public void setEnabled() {
		// The result is stored in habilitado and also applied through setHabilitado, so both
		// follow statusMatch on the current status, client status and habilitadoExpr.
		boolean e = statusMatch(PdvDaldanor.get().getStatus(), PdvDaldanor.get().getStatusCliente(), habilitadoExpr);
		habilitado = e;
		setHabilitado(e);
	}
}
