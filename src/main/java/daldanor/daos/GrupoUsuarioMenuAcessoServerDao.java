/*
 * Answers menu permission questions for a user by joining usuario, usuariogrupo, grupousuario and
 * grupousuariomenuacessoserver on the user's codigo, so a user holds every menu granted to any of
 * their groups. Both queries bind the user code as a parameter, close statement and result set
 * through try-with-resources, and wrap SQLException in ApplicationException.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoUsuarioMenuAcessoServer;
import daldanor.entidades.MenuAcessoServer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GrupoUsuarioMenuAcessoServerDao extends GenericDao<GrupoUsuarioMenuAcessoServer, Integer> {
	protected GrupoUsuarioMenuAcessoServerDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.APENAS_SERVIDOR;
	}
	
	/**
	 * Returns true as soon as one joined row exists; an unknown user or a menu granted to none of
	 * the user's groups gives false. A null usuarioCodigo throws NullPointerException at toString
	 * before the query runs.
	 */
	public boolean usuarioTemPermissaoAcesso(String usuarioCodigo, MenuAcessoServer menuAcessoServer) {
		StringBuilder sql = new StringBuilder();
		
		sql.append("select true from usuario u ");
		sql.append("inner join usuariogrupo ug on ug.usuarioid  = u.id ");
		sql.append("inner join grupousuario gu on gu.id = ug.grupousuarioid ");
		sql.append("inner join grupousuariomenuacessoserver gumenu on gumenu.grupousuarioid = gu.id ");
		sql.append("where u.codigo = ? ");
		// The menu code is an int appended to the text, so only the user code is a bound
		// parameter.
		sql.append("and gumenu.menuacessoserver = " + Integer.toString(menuAcessoServer.getCodigo()));
		
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());) {
			stList.setObject(1, usuarioCodigo.toString());
			
			try (DaldanorResultSet rs = stList.executeQuery()) {
				if(rs.next()) {
					return true;
				}
			}
			
			return false;
			
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}
	
	/**
	 * No distinct is applied, so a menu granted by two of the user's groups appears twice in the
	 * list; an unknown user gives an empty list.
	 */
	public List<MenuAcessoServer> listaPermissoesUsuario(String usuarioCodigo) {
		List<MenuAcessoServer> permissoes = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		
		sql.append("select gumenu.menuAcessoServer from usuario u ");
		sql.append("inner join usuariogrupo ug on ug.usuarioid  = u.id ");
		sql.append("inner join grupousuario gu on gu.id = ug.grupousuarioid ");
		sql.append("inner join grupousuariomenuacessoserver gumenu on gumenu.grupousuarioid = gu.id ");
		sql.append("where u.codigo = ?");
		
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());) {
			stList.setObject(1, usuarioCodigo.toString());
			
			try (DaldanorResultSet rs = stList.executeQuery()) {
				while(rs.next()) {
					int codigoMenuAcesso = rs.getInt("menuAcessoServer");
					// Each stored int goes through MenuAcessoServer.fromCodigo.
					permissoes.add(MenuAcessoServer.fromCodigo(codigoMenuAcesso));
				}
			}
			
			return permissoes;
			
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}
}
