/*
 * Store record holding the identity, address, tax registration and regime data, and the logo. The
 * two fiscal groups are kept as id plus transient object pairs. Each getter loads its group on
 * demand and each object setter keeps the id in step, so either side can be set first.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoFiscalDao;

/**
 * Store. logotipo is an image data URI ("data:image/png;base64,...").
 */
public class Loja extends Entity<Integer> {
	private static final long serialVersionUID = -7459671235719589202L;

	private int codigo;
	private String sigla;
	private String nomeFantasia;
	private String razaoSocial;
	private String cnpj;
	private String ie;
	private String im;
	private String logradouro;
	private String numero;
	private String complemento;
	private String bairro;
	private String municipio;
	/**
	 * Numeric municipality code, kept apart from the free-text municipio name.
	 */
	private int codigoMunicipio;
	private Uf uf;
	private String cep;
	private String telefone;
	private String logotipo;
	/**
	 * The id is the persisted link; the object next to it is only a cache built from this id.
	 */
	private int grupoFiscalIcmsId;
	/**
	 * Being transient, the cache is skipped by Java serialization and comes back as null, so the
	 * first getter call after deserialization reloads it.
	 */
	private transient GrupoFiscal grupoFiscalIcms;
	private int grupoFiscalPCId;
	private transient GrupoFiscal grupoFiscalPC;
	private RegimeTributarioTipo regimeTributario;
	private boolean vendeMercadoriaIndustrializada;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public int getCodigoMunicipio() {
		return codigoMunicipio;
	}

	public void setCodigoMunicipio(int codigoMunicipio) {
		this.codigoMunicipio = codigoMunicipio;
	}

	public Uf getUf() {
		return uf;
	}

	public void setUf(Uf uf) {
		this.uf = uf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getLogotipo() {
		return logotipo;
	}

	public void setLogotipo(String logotipo) {
		this.logotipo = logotipo;
	}

	public GrupoFiscal getGrupoFiscalIcms() {
		// Reloads when nothing is cached or when the cached group's id no longer matches the
		// stored id. For example, with grupoFiscalIcmsId 5 and a cached group of id 3, find(5)
		// replaces the cache. Whatever find returns, null included, is cached through the setter.
		if (grupoFiscalIcms == null || grupoFiscalIcms.getId() != grupoFiscalIcmsId) {
			setGrupoFiscalIcms(Dao.getDao(GrupoFiscalDao.class).find(grupoFiscalIcmsId));
		}
		return grupoFiscalIcms;
	}

	public void setGrupoFiscalIcms(GrupoFiscal grupoFiscalIcms) {
		// Passing null clears the link by setting the id to 0, so a later getter call looks up id
		// 0.
		this.grupoFiscalIcmsId = grupoFiscalIcms != null ? grupoFiscalIcms.getId() : 0;
		this.grupoFiscalIcms = grupoFiscalIcms;
	}

	public int getGrupoFiscalIcmsId() {
		return grupoFiscalIcmsId;
	}

	/**
	 * Changing only the id leaves the old object cached, but the id check in the getter notices
	 * the mismatch and reloads.
	 */
	public void setGrupoFiscalIcmsId(int grupoFiscalIcmsId) {
		this.grupoFiscalIcmsId = grupoFiscalIcmsId;
	}

	public GrupoFiscal getGrupoFiscalPC() {
		// Same reload rule as the ICMS group, applied to the PIS/COFINS group id.
		if (grupoFiscalPC == null || grupoFiscalPC.getId() != grupoFiscalPCId) {
			setGrupoFiscalPC(Dao.getDao(GrupoFiscalDao.class).find(grupoFiscalPCId));
		}
		return grupoFiscalPC;
	}

	public void setGrupoFiscalPC(GrupoFiscal grupoFiscalPC) {
		// A null group stores id 0, which mirrors setGrupoFiscalIcms.
		this.grupoFiscalPCId = grupoFiscalPC != null ? grupoFiscalPC.getId() : 0;
		this.grupoFiscalPC = grupoFiscalPC;
	}

	public int getGrupoFiscalPCId() {
		return grupoFiscalPCId;
	}

	public void setGrupoFiscalPCId(int grupoFiscalPCId) {
		this.grupoFiscalPCId = grupoFiscalPCId;
	}

	public RegimeTributarioTipo getRegimeTributario() {
		return regimeTributario;
	}

	public void setRegimeTributario(RegimeTributarioTipo regimeTributario) {
		this.regimeTributario = regimeTributario;
	}

	public boolean isVendeMercadoriaIndustrializada() {
		return vendeMercadoriaIndustrializada;
	}

	public void setVendeMercadoriaIndustrializada(boolean vendeMercadoriaIndustrializada) {
		this.vendeMercadoriaIndustrializada = vendeMercadoriaIndustrializada;
	}
}
