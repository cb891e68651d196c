/*
 * Maps one key of a keyboard layout to a PDV operation plus the value that key sends. The owning
 * layout is held as an id with a transient cached object that is loaded on demand and
 * resynchronized whenever the id changes.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.TecladoLeiauteDao;

/**
 * Key of a keyboard layout. keyCode, when set, is the desktop key code and wins over
 * codigoTecla. complemento is the value the key sends.
 */
public class MapeamentoTecla extends Entity<Integer> {
	private static final long serialVersionUID = -3694891758723939577L;

	private int tecladoLeiauteId;
	private transient TecladoLeiaute tecladoLeiaute;
	private int codigoTecla;
	/**
	 * A boxed Integer is used so that null can mean no desktop key code, with codigoTecla taking
	 * over in that case.
	 */
	private Integer keyCode;
	/**
	 * NENHUMA, code 0, makes the key act as plain typing instead of triggering an operation.
	 */
	private Operacao operacao;
	private String complemento;

	public TecladoLeiaute getTecladoLeiaute() {
		// Looks up the layout again when nothing is cached or when the cached layout's id differs
		// from tecladoLeiauteId, and caches that result even when it is null.
		if (tecladoLeiaute == null || tecladoLeiaute.getId() != tecladoLeiauteId) {
			setTecladoLeiaute(Dao.getDao(TecladoLeiauteDao.class).find(tecladoLeiauteId));
		}
		return tecladoLeiaute;
	}

	public void setTecladoLeiaute(TecladoLeiaute tecladoLeiaute) {
		// Clearing the layout with null stores id 0.
		this.tecladoLeiauteId = tecladoLeiaute != null ? tecladoLeiaute.getId() : 0;
		this.tecladoLeiaute = tecladoLeiaute;
	}

	public int getTecladoLeiauteId() {
		return tecladoLeiauteId;
	}

	public void setTecladoLeiauteId(int tecladoLeiauteId) {
		this.tecladoLeiauteId = tecladoLeiauteId;
	}

	public int getCodigoTecla() {
		return codigoTecla;
	}

	public void setCodigoTecla(int codigoTecla) {
		this.codigoTecla = codigoTecla;
	}

	public Integer getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(Integer keyCode) {
		this.keyCode = keyCode;
	}

	public Operacao getOperacao() {
		return operacao;
	}

	public void setOperacao(Operacao operacao) {
		this.operacao = operacao;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}
}
