/*
 * Holds a system user: login data, commission, flags, optional biometric bytes, and the user's
 * group and store links. The two link lists are loaded through DAOs on first read and then cached
 * on the instance. empresaLogada is transient, set through the constructor or setter, and skipped
 * by Java serialization.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.Utl;
import daldanor.daos.UsuarioGrupoDao;
import daldanor.daos.UsuarioLojaDao;

import java.util.List;

public class Usuario extends Entity<Integer> {
	private static final long serialVersionUID = 2355758454351616225L;

	/**
	 * A business code separate from the inherited id. It is used in getDescricaoCodigo, while the
	 * id drives the link queries below.
	 */
	private int codigo;
	private String nome;
	private String login;
	private String senha;
	private double comissao;
	private boolean ativo;
	private boolean utilizapdv;
	private byte[] biometria;
	private List<UsuarioGrupo> usuarioGrupos;
	private List<UsuarioLoja> lojas;
	private String enterpriseId;
	private boolean device;
	private transient Empresa empresaLogada; // nao persistido

	public Usuario() {
	}

	public Usuario(Empresa empresaLogada) {
		this.empresaLogada = empresaLogada;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public void setComissao(double comissao) {
		this.comissao = comissao;
	}

	public double getComissao() {
		return comissao;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public boolean isUtilizaPdv() {
		return utilizapdv;
	}

	public void setUtilizaPdv(boolean utilizapdv) {
		this.utilizapdv = utilizapdv;
	}

	public byte[] getBiometria() {
		return biometria;
	}

	public void setBiometria(byte[] biometria) {
		this.biometria = biometria;
	}

	public List<UsuarioGrupo> getUsuarioGrupos() {
		// Builds the filter text from the inherited id and queries only while the field is null.
		// After the first load, the same list is returned, so links stored later are not seen by
		// this instance.
		if (usuarioGrupos == null) this.usuarioGrupos = Dao.getDao(UsuarioGrupoDao.class).list("usuarioId = " + id);
		return usuarioGrupos;
	}

	public List<UsuarioLoja> getLojas() {
		// Follows the same caching as getUsuarioGrupos: the first call queries UsuarioLojaDao by
		// usuarioId, and later calls return that list.
		if (this.lojas == null) this.lojas = Dao.getDao(UsuarioLojaDao.class).list("usuarioId = " + id);
		return lojas;
	}

	public Empresa getEmpresaLogada() {
		return empresaLogada;
	}

	public void setEmpresaLogada(Empresa empresaLogada) {
		this.empresaLogada = empresaLogada;
	}

	public String getDescricaoCodigo() {
		// Pads codigo with '0' to width 6 via Utl.lpad, then appends " - " and the name; code 42
		// with name "Ana" gives "000042 - Ana". A null nome appears as the text null.
		return Utl.lpad(Integer.toString(codigo), '0', 6) + " - " + nome;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public boolean isDevice() {
		return device;
	}

	public void setDevice(boolean device) {
		this.device = device;
	}
}
