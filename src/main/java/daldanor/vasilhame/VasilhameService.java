package daldanor.vasilhame;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.daos.VasilhameDao;
import daldanor.daos.VendaItemVasilhameDao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemVasilhame;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.Impressoes;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * Bottle deposits: an item whose merchandise has an associated container (the bottle) is paid
 * with the empty bottles the customer returned, shown as vouchers (Vasilhame) registered on the
 * Pdv Server. What the vouchers do not cover is charged as the container item.
 */
public class VasilhameService {

	private static VasilhameService instance;

	private boolean processouParcial;
	private double qtdeVasilhameAux;

	public static VasilhameService getInstance() {
		if (instance == null) {
			instance = new VasilhameService();
		}
		return instance;
	}

	private VasilhameService() {
	}

	/**
	 * Uses the balance of the vouchers already read in the sale, then asks for more until the
	 * item's containers are covered or the operator gives up. True when fully covered; when only
	 * part is, getProcessouParcial is true and getQtdeVasilhameAux is what is left to charge.
	 */
	public boolean processaVasilhame(VendaItem item) {
		processouParcial = false;
		qtdeVasilhameAux = 0;
		Mercadoria vasilhame = item.getMercadoria().getMercadoriaAssociada();
		Venda venda = item.getVenda();
		if (vasilhame == null || venda == null) {
			return true;
		}
		int falta = (int) Math.ceil(item.getQtde());
		falta = consome(item, venda.getVasilhames().values(), vasilhame, falta);
		CarrinhoController controller = BaseController.getCarrinhoController();
		while (falta > 0) {
			EntradaDado.Dado dado = controller.solicitaDado("Vale vasilhame " + vasilhame.getDescricaoReduzida() + " (faltam " + falta + "):",
					TipoDado.INTEIRO, (String) null);
			if (dado.isEsc() || dado.asString().isEmpty()) {
				break;
			}
			if (venda.getVasilhames().containsKey(dado.asInt())) {
				controller.msgErro("Vale vasilhame já informado na venda: " + dado.asString());
				continue;
			}
			Vasilhame vale = DaldanorSincronizacao.getInstance().buscaVasilhame(PdvDaldanor.get().getPdv().getLoja(), dado.asString());
			if (vale == null) {
				controller.msgErro("Vale vasilhame não encontrado: " + dado.asString());
				continue;
			}
			Dao.getDao(VasilhameDao.class).adicionaVasilhameCache(vale);
			venda.getVasilhames().put(vale.getId(), vale);
			int antes = falta;
			falta = consome(item, Collections.singletonList(vale), vasilhame, falta);
			if (falta == antes) {
				controller.msgErro("Vale vasilhame sem saldo de " + vasilhame.getDescricaoReduzida());
			}
		}
		if (falta > 0 && falta < item.getQtde()) {
			processouParcial = true;
			qtdeVasilhameAux = falta;
		}
		return falta <= 0;
	}

	/** Links the item to the voucher lines of the container with balance; gives what is left. */
	private static int consome(VendaItem item, Collection<Vasilhame> vales, Mercadoria vasilhame, int falta) {
		for (Vasilhame vale : vales) {
			for (VasilhameItem vi : vale.getItens()) {
				if (falta <= 0) {
					return 0;
				}
				if (vi.getMercadoriaId() != vasilhame.getId() || vi.getSaldo() <= 0) {
					continue;
				}
				int usa = Math.min(vi.getSaldo(), falta);
				vi.setQtdeUtilizada(vi.getQtdeUtilizada() + usa);
				vi.setDataHoraUtilizada(new Date());
				VendaItemVasilhame vinculo = new VendaItemVasilhame();
				vinculo.setVendaItem(item);
				vinculo.setVasilhameItem(vi);
				vinculo.setQtdeUtilizada(usa);
				Dao.getDaoMov(VendaItemVasilhameDao.class).insert(vinculo);
				item.getVasilhames().add(vinculo);
				falta -= usa;
			}
		}
		return falta;
	}

	/** A cancelled item gives back to the vouchers what it had used of them. */
	public void removeReferenciaVasilhame(VendaItem item) {
		if (item.getId() == null || item.getVasilhames().isEmpty()) {
			return;
		}
		Venda venda = item.getVenda();
		for (VendaItemVasilhame vinculo : new ArrayList<>(item.getVasilhames())) {
			VasilhameItem vi = venda == null ? null : buscaItemVale(venda, vinculo.getVasilhameItemId());
			if (vi != null) {
				vi.setQtdeUtilizada(Math.max(0, vi.getQtdeUtilizada() - vinculo.getQtdeUtilizada()));
			}
			Dao.getDaoMov(VendaItemVasilhameDao.class).delete(vinculo);
			item.getVasilhames().remove(vinculo);
		}
	}

	private static VasilhameItem buscaItemVale(Venda venda, int vasilhameItemId) {
		for (Vasilhame vale : venda.getVasilhames().values()) {
			for (VasilhameItem vi : vale.getItens()) {
				if (vi.getId() != null && vi.getId() == vasilhameItemId) {
					return vi;
				}
			}
		}
		return null;
	}

	/** Registers on the server the voucher with the balance left and prints it. */
	public void imprimeVasilhame(Vasilhame vasilhame) {
		Vasilhame registrado = DaldanorSincronizacao.getInstance().cadastraVasilhame(vasilhame);
		if (registrado == null) {
			DaldanorLogger.error("Vale vasilhame " + vasilhame.getId() + " não registrado no servidor");
		}
		Impressoes.getInstance().imprimirVasilhame(registrado != null ? registrado : vasilhame);
	}

	public boolean getProcessouParcial() {
		return processouParcial;
	}

	public void setProcessouParcial(boolean processouParcial) {
		this.processouParcial = processouParcial;
	}

	public double getQtdeVasilhameAux() {
		return qtdeVasilhameAux;
	}

	public void setQtdeVasilhameAux(double qtdeVasilhameAux) {
		this.qtdeVasilhameAux = qtdeVasilhameAux;
	}
}
