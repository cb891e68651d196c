package daldanor.tela;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.PdvStatus;

import java.util.Collection;

/**
 * Componente visível e habilitado conforme o status do PDV e o status do cliente.
 * 
 * As expressões "visivel_quando" e "habilita_quando" são termos separados por vírgula (basta um
 * ser verdadeiro); dentro do termo, "&" exige todos; "!" nega. "#NOME" compara com o status do
 * cliente, qualquer outro nome com os status do PDV (PdvStatus). Expressão vazia é sempre
 * verdadeira. Exemplo: "CAIXA_ABERTO&!CUPOM_ABERTO,#SYS_PAINEL_INICIAL".
 */
public abstract class ComponenteStatus extends Componente {

	protected String visivelExpr;
	protected String habilitadoExpr;
	protected Boolean visivel;
	protected boolean habilitado;

	public ComponenteStatus(Componente pai, String json) {
		super(pai, json);
		visivelExpr = EstiloHelper.getInstance().getVisivelQuando(json);
		habilitadoExpr = EstiloHelper.getInstance().getHabilitaQuando(json);
	}

	/**
	 * Aplica a visibilidade só quando ela muda, e a habilitação sempre.
	 */
	protected void atualizaStatus(Collection<PdvStatus> status, String statusCliente) {
		boolean v = statusMatch(status, statusCliente, visivelExpr);
		if (visivel == null || visivel != v) {
			setVisivel(v);
		}
		setHabilitado(statusMatch(status, statusCliente, habilitadoExpr));
	}

	protected void setVisivel(boolean valor) {
		visivel = valor;
		EstiloHelper.getInstance().setVisivelComponente(getComponenteVisual(), valor);
	}

	protected void setHabilitado(boolean valor) {
		habilitado = valor;
		EstiloHelper.getInstance().setHabilitaComponente(getComponenteVisual(), valor);
	}

	public boolean isVisivel() {
		return visivel != null && visivel;
	}

	public boolean isHabilitado() {
		return habilitado;
	}

	public static boolean statusMatch(Collection<PdvStatus> status, String statusCliente, String expr) {
		if (StringUtil.nullOrEmpty(expr) || expr.trim().isEmpty()) {
			return true;
		}
		for (String termo : expr.split(",")) {
			boolean ok = true;
			for (String atomo : termo.split("&")) {
				ok &= atomoMatch(status, statusCliente, atomo.trim());
			}
			if (ok) {
				return true;
			}
		}
		return false;
	}

	private static boolean atomoMatch(Collection<PdvStatus> status, String statusCliente, String atomo) {
		if (atomo.startsWith("!")) {
			return !atomoMatch(status, statusCliente, atomo.substring(1).trim());
		}
		if (atomo.startsWith("#")) {
			return atomo.equalsIgnoreCase(statusCliente);
		}
		if (status != null) {
			for (PdvStatus s : status) {
				if (s.name().equalsIgnoreCase(atomo)) {
					return true;
				}
			}
		}
		return false;
	}
}
