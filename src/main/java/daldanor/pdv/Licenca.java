/*
 * Keeps the PDV license state in a lazily built singleton. The first get() call seeds the validity
 * date and the fiscal and TEF flags from the local PDV record; the error text and offline flag are
 * set later through setters. isValidadeOK, getErroLicenca and getErroVencida turn that state into
 * a yes/no check or a user-facing message.
 */
package daldanor.pdv;

import daldanor.common.utils.DateUtils;
import daldanor.entidades.PdvLocal;

import java.util.Date;

public class Licenca {

	private String msgErro;
	private Date validade;
	private boolean utilizaFiscalLicenca;
	private boolean utilizaTefLicenca;
	private boolean temporaria;
	private boolean qtdeExcedida;
	private boolean offLine;
	
	/**
	 * Stays null until the first get() call builds it.
	 */
	private static Licenca licenca;
	
	private Licenca() {
		
	}
	
	public static Licenca get() {
		
		if (licenca == null) {
			
			licenca = new Licenca();
			final PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
			// Without a local PDV record the validity stays null, so isValidadeOK returns false
			// and both message methods report an invalid local license.
			if (pdvLocal != null) {
				licenca.setValidade(pdvLocal.getValidadeLicenca());	
				licenca.setUtilizaFiscalLicenca(pdvLocal.isUtilizaFiscalLicenca());
				licenca.setUtilizaTefLicenca(pdvLocal.isUtilizaTefLicenca());
			}
		}
		
		return licenca;
	}
	
	public boolean isValidadeOK() {
		
		// Both dates are truncated before comparing, so a license that ends today still counts as
		// valid.
		if (validade != null) 
			return (DateUtils.trunc(validade).compareTo( DateUtils.trunc(new Date())) >= 0);
		else
			return false;
	}
	
	public String getMsgErro() {
		return msgErro;
	}

	
	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}
	
	public Date getValidade() {
		return validade;
	}

	
	public void setValidade(Date validade) {
		this.validade = validade;
	}

	
	public boolean isUtilizaFiscalLicenca() {
		return utilizaFiscalLicenca;
	}

	public void setUtilizaFiscalLicenca(boolean utilizaFiscalLicenca) {
		this.utilizaFiscalLicenca = utilizaFiscalLicenca;
	}

	
	public boolean isUtilizaTefLicenca() {
		return utilizaTefLicenca;
	}

	
	public void setUtilizaTefLicenca(boolean utilizaTefLicenca) {
		this.utilizaTefLicenca = utilizaTefLicenca;
	}

	
	public boolean isTemporaria() {
		return temporaria;
	}

	
	public void setTemporaria(boolean temporaria) {
		this.temporaria = temporaria;
	}

	
	public void setQtdeExcedida(boolean qtdeExcedida) {
		this.qtdeExcedida = qtdeExcedida;
	}
	
	public boolean isQtdeExcedida() {
		return qtdeExcedida;
	}
	
	public String getErroLicenca() {
		
		// Checked in order: offline, stored error text, then missing validity; null means there is
		// nothing to report.
		if (isOffLine())
			return "PDV OFFLINE";
		else if (msgErro != null)
			return "Licença de uso " + msgErro;
		else if (validade == null)
			return "Licença local inválida";
		else
			return null;
	}
	
	public String getErroVencida() {
		
		// Offline and missing validity come first, then a fixed sentinel validity date that means
		// the server holds no license.
		if (isOffLine())
			return "PDV OFFLINE";
		else if (validade == null)
			return "Licença local inválida";
		else if(DateUtils.sameDateIgnoreTime(validade,DateUtils.strToDate("01/01/2000")))
			return "Servidor sem licença, entre em contato com a Sistemas Exemplo para adquirir uma licença";
		else {
			// A negative interval gives the expired message and zero the due-today one. From 1 to
			// 5 it counts down, e.g. 3 gives "A licença expira em 3 dias" and 1 drops the plural
			// "s"; above 5 returns null.
			int diasVencido = DateUtils.daysInterval(DateUtils.today(), validade);
			if (diasVencido < 0)
				return "Licença vencida, entre em contato com a Sistemas Exemplo";
			else if (diasVencido == 0)
				return "A licença vence hoje, entre em contato com a Sistemas Exemplo";
			else if (diasVencido <= 5)
				return "A licença expira em " + diasVencido + " dia" + (diasVencido > 1 ? "s" : "");
			else
				return null;
		}
	}

	public void setOffLine(boolean offLine) {
		this.offLine = offLine;
	}

	public boolean isOffLine() {
		return offLine;
	}
}
