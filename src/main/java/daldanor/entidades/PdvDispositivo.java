/*
 * Entity for one device of a PDV; its typed transient fields are views built from the plain fields
 * and are not serialized. After a row is read, preencheCamposReferencia turns modelo and
 * referenciaId into the enum or catalogue object that the device type needs. Before the entity is
 * written, preencheTipoReferencia folds those objects back into the two ints, so edits made
 * through the typed setters reach modelo and referenciaId only once it has run. The PDV, keyboard
 * layout and SAT are also fetched lazily by their getters.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PdvDao;
import daldanor.daos.SatDao;
import daldanor.daos.TecladoLeiauteDao;

/**
 * Device attached to a PDV. Its connection is either a serial port (porta, velocidade, bits and
 * parity) or a network address (hostName, portaRede). modelo holds the code of the model enum of
 * the device type, and referenciaId the id of the catalogue row the type needs: the keyboard
 * layout of a TECLADO, the S@T of a SAT.
 */
public class PdvDispositivo extends Entity<Integer> {
	private static final long serialVersionUID = 7553507098585928485L;

	private int pdvId;
	/**
	 * Cached PDV. pdvId is the stored key, and getPdv reloads this field whenever the two
	 * disagree.
	 */
	private transient Pdv pdv;
	private PdvDispositivoTipo tipo;
	private String descricao;
	private boolean ativo;
	private String porta;
	private int velocidade;
	private int bitsDados;
	private int paridade;
	private int bitsParada;
	private String hostName;
	private int portaRede;
	/**
	 * Code of the model enum that matches tipo (IMPRESSORA, GAVETA, TEF or TECLADO). Neither fill
	 * method reads or writes it for other types.
	 */
	private int modelo;
	/**
	 * Id of the layout row for TECLADO or of the SAT row for SAT. preencheTipoReferencia writes 0
	 * when the object is null.
	 */
	private int referenciaId;
	/**
	 * Typed views of modelo and referenciaId. preencheCamposReferencia fills each one only when
	 * tipo matches.
	 */
	private transient PdvDispositivoImpressao modeloImpressao;
	private transient PdvDispositivoGaveta modeloGaveta;
	private transient PdvDispositivoTEF modeloTef;
	private transient Teclados modeloTeclado;
	private transient TecladoLeiaute tecladoLeiaute;
	private transient Sat sat;

	/**
	 * Reloads through PdvDao when nothing is cached or the cached PDV's id differs from pdvId. For
	 * example, setPdvId(5) while PDV 3 is cached triggers find(5), and setPdv keeps both fields in
	 * step.
	 */
	public Pdv getPdv() {
		if (pdv == null || pdv.getId() != pdvId) {
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		}
		return pdv;
	}

	/**
	 * Keeps pdvId and the cached object together. A null PDV sets pdvId to 0.
	 */
	public void setPdv(Pdv pdv) {
		this.pdvId = pdv != null ? pdv.getId() : 0;
		this.pdv = pdv;
	}

	public int getPdvId() {
		return pdvId;
	}

	/**
	 * Changes only the key. The stale cached PDV is replaced on the next getPdv because its id no
	 * longer matches.
	 */
	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}

	public PdvDispositivoTipo getTipo() {
		return tipo;
	}

	public void setTipo(PdvDispositivoTipo tipo) {
		this.tipo = tipo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

	public int getVelocidade() {
		return velocidade;
	}

	public void setVelocidade(int velocidade) {
		this.velocidade = velocidade;
	}

	public int getBitsDados() {
		return bitsDados;
	}

	public void setBitsDados(int bitsDados) {
		this.bitsDados = bitsDados;
	}

	public int getParidade() {
		return paridade;
	}

	public void setParidade(int paridade) {
		this.paridade = paridade;
	}

	public int getBitsParada() {
		return bitsParada;
	}

	public void setBitsParada(int bitsParada) {
		this.bitsParada = bitsParada;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortaRede() {
		return portaRede;
	}

	public void setPortaRede(int portaRede) {
		this.portaRede = portaRede;
	}

	/**
	 * Fills the typed fields from modelo and referenciaId after the row is read.
	 */
	public void preencheCamposReferencia() {
		// Without a tipo there is no way to tell which enum modelo belongs to, so nothing is
		// filled.
		if (tipo == null) {
			return;
		}
		// Each case reads only the ints its type uses. An unknown code makes fromCodigo return
		// null; for example, modelo 50 on an IMPRESSORA leaves modeloImpressao null.
		switch (tipo) {
			case IMPRESSORA:
				modeloImpressao = PdvDispositivoImpressao.fromCodigo(modelo);
				break;
			case GAVETA:
				modeloGaveta = PdvDispositivoGaveta.fromCodigo(modelo);
				break;
			case TEF:
				modeloTef = PdvDispositivoTEF.fromCodigo(modelo);
				break;
			case TECLADO:
				modeloTeclado = Teclados.fromCodigo(modelo);
				// TECLADO is the only type that uses both ints: modelo for the keyboard model and
				// referenciaId for the layout row.
				tecladoLeiaute = Dao.getDao(TecladoLeiauteDao.class).find(referenciaId);
				break;
			case SAT:
				sat = Dao.getDao(SatDao.class).find(referenciaId);
				break;
			// LEITOR, BALANCA, DISPLAY, NF, BIOMETRIA and ESTEIRA have no typed field, so nothing
			// is filled.
			default:
				break;
		}
	}

	/**
	 * Puts the typed fields back into modelo and referenciaId.
	 */
	public void preencheTipoReferencia() {
		if (tipo == null) {
			return;
		}
		// Reverses preencheCamposReferencia and writes 0 for a null typed field. For example, a
		// GAVETA with no modeloGaveta gets modelo 0.
		switch (tipo) {
			case IMPRESSORA:
				modelo = modeloImpressao != null ? modeloImpressao.getCodigo() : 0;
				break;
			case GAVETA:
				modelo = modeloGaveta != null ? modeloGaveta.getCodigo() : 0;
				break;
			case TEF:
				modelo = modeloTef != null ? modeloTef.getCodigo() : 0;
				break;
			case TECLADO:
				modelo = modeloTeclado != null ? modeloTeclado.getCodigo() : 0;
				referenciaId = tecladoLeiaute != null ? tecladoLeiaute.getId() : 0;
				break;
			// SAT writes only referenciaId and leaves modelo as it was.
			case SAT:
				referenciaId = sat != null ? sat.getId() : 0;
				break;
			default:
				break;
		}
	}

	public PdvDispositivoImpressao getModeloImpressao() {
		return modeloImpressao;
	}

	public void setModeloImpressao(PdvDispositivoImpressao modeloImpressao) {
		this.modeloImpressao = modeloImpressao;
	}

	public PdvDispositivoGaveta getModeloGaveta() {
		return modeloGaveta;
	}

	public void setModeloGaveta(PdvDispositivoGaveta modeloGaveta) {
		this.modeloGaveta = modeloGaveta;
	}

	public PdvDispositivoTEF getModeloTef() {
		return modeloTef;
	}

	public void setModeloTef(PdvDispositivoTEF modeloTef) {
		this.modeloTef = modeloTef;
	}

	public Teclados getModeloTeclado() {
		return modeloTeclado;
	}

	public void setModeloTeclado(Teclados modeloTeclado) {
		this.modeloTeclado = modeloTeclado;
	}

	public TecladoLeiaute getTecladoLeiaute() {
		// Loads the layout from referenciaId on first use for a TECLADO, so it works even when
		// preencheCamposReferencia was not called. Other types just return the field.
		if (tecladoLeiaute == null && tipo == PdvDispositivoTipo.TECLADO) {
			tecladoLeiaute = Dao.getDao(TecladoLeiauteDao.class).find(referenciaId);
		}
		return tecladoLeiaute;
	}

	public void setTecladoLeiaute(TecladoLeiaute tecladoLeiaute) {
		this.tecladoLeiaute = tecladoLeiaute;
	}

	public Sat getSat() {
		// Same lazy load as getTecladoLeiaute, by referenciaId, and only for a SAT device.
		if (sat == null && tipo == PdvDispositivoTipo.SAT) {
			sat = Dao.getDao(SatDao.class).find(referenciaId);
		}
		return sat;
	}

	public void setSat(Sat sat) {
		this.sat = sat;
	}
}
