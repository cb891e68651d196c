package daldanor.service;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.tuples.Tuple2;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Print sectors (kitchen, bar, ...) that receive the elements of the items sold. A sector is in
 * error from the moment its printing starts until it ends well, so the sectors left in error are
 * those whose printer could not be opened or failed.
 */
public class SetorImpressaoService {

	private static SetorImpressaoService instance;

	private final List<SetorImpressao> setoresComErro = new ArrayList<>();
	private final Map<Integer, DispositivoImpressao> dispositivos = new HashMap<>();
	private final List<DispositivoImpressao> criados = new ArrayList<>();

	public static SetorImpressaoService getInstance() {
		if (instance == null) {
			instance = new SetorImpressaoService();
		}
		return instance;
	}

	private SetorImpressaoService() {
	}

	/** Elements of the sale's items that are not cancelled. */
	public static List<VendaItemElemento> getVendaItemElementos(Venda venda) {
		List<VendaItemElemento> ret = new ArrayList<>();
		for (VendaItem item : venda.getItens()) {
			if (!item.isCancelado()) {
				ret.addAll(item.getElementos());
			}
		}
		return ret;
	}

	/** Sectors of the sale's elements, each once, in the order they appear. */
	public static List<SetorImpressao> getSetoresImpressoes(Venda venda) {
		List<SetorImpressao> ret = new ArrayList<>();
		for (VendaItemElemento e : getVendaItemElementos(venda)) {
			SetorImpressao s = e.getElemento() == null ? null : e.getElemento().getSetorImpressao();
			if (s != null && indice(ret, s) < 0) {
				ret.add(s);
			}
		}
		return ret;
	}

	public static List<VendaItemElemento> getVendaItemElementosPorSetor(Venda venda, SetorImpressao setor) {
		List<VendaItemElemento> ret = new ArrayList<>();
		for (VendaItemElemento e : getVendaItemElementos(venda)) {
			if (e.getElemento() != null && e.getElemento().getSetorImpressaoId() == setor.getId()) {
				ret.add(e);
			}
		}
		return ret;
	}

	private static int indice(List<SetorImpressao> lista, SetorImpressao setor) {
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).getId().equals(setor.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens the printer of each sector and puts the sector in error until its printing ends; gives
	 * the sectors whose printer opened.
	 */
	public List<SetorImpressao> iniciaDispositivosImpressao(List<SetorImpressao> setores) {
		List<SetorImpressao> ret = new ArrayList<>();
		DispositivoImpressao atual = PdvDaldanor.get().getDispositivoImpressao();
		for (SetorImpressao setor : setores) {
			while (indice(setoresComErro, setor) >= 0) {
				setoresComErro.remove(indice(setoresComErro, setor));
			}
			setoresComErro.add(setor);
			PdvDispositivo pd = setor.getPdvDispositivo();
			try {
				DispositivoImpressao disp;
				if (atual != null && atual.getDispositivo() != null && pd != null && atual.getDispositivo().getId().equals(pd.getId())) {
					disp = atual;
				} else {
					Dispositivo d = pd == null ? null : PdvFabrica.getInstance().criaDispositivo(pd);
					if (!(d instanceof DispositivoImpressao)) {
						DaldanorLogger.error("Setor de impressão sem impressora: " + setor.getDescricao());
						continue;
					}
					disp = (DispositivoImpressao) d;
					criados.add(disp);
				}
				dispositivos.put(setor.getId(), disp);
				ret.add(setor);
			} catch (Exception e) {
				DaldanorLogger.error("Falha ao abrir a impressora do setor " + setor.getDescricao(), e);
			}
		}
		return ret;
	}

	public DispositivoImpressao getDispositivo(SetorImpressao setor) {
		return dispositivos.get(setor.getId());
	}

	/** Closes the printers opened for the sectors (not the PDV's own). */
	public void encerraDispositivosImpressao() {
		for (DispositivoImpressao d : criados) {
			try {
				d.close();
			} catch (Exception e) {
				DaldanorLogger.error(e);
			}
		}
		criados.clear();
		dispositivos.clear();
	}

	public List<SetorImpressao> getSetoresComErro() {
		return setoresComErro;
	}

	public void adicionaSetorComErro(SetorImpressao setor) {
		setoresComErro.add(setor);
	}

	/** Removes one mark of error of the sector. */
	public void removeSetorComErro(SetorImpressao setor) {
		int i = indice(setoresComErro, setor);
		if (i >= 0) {
			setoresComErro.remove(i);
		}
	}

	public void limpaSetoresComErro() {
		setoresComErro.clear();
	}

	/** The sectors as options (id, description), flagging those in error. */
	public List<Tuple2<Integer, String>> getOpcoesDlgSetores(List<SetorImpressao> setores) {
		List<Tuple2<Integer, String>> ret = new ArrayList<>();
		for (SetorImpressao s : setores) {
			ret.add(new Tuple2<>(s.getId(), s.getDescricao() + (indice(setoresComErro, s) >= 0 ? " (Com erro)" : "")));
		}
		return ret;
	}
}
