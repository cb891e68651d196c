package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;

public abstract class LowLevelIO {
	
	/**
	 * Instância utilizado para acessar os dispositivos de forma imperativa.
	 */
	private static LowLevelIO instance;
	
	/**
	 * obtem a única instância do objeto.
	 */
	public static LowLevelIO get() {
		
		if(instance == null)
			
			try {
			    /* Instancia por reflexão a implementação "daldanor.pdv.LowLevelIOImpl" */
				instance = (LowLevelIO) Class.forName("daldanor.pdv.LowLevelIOImpl").newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				throw new ApplicationException(e);
			}
		
		return instance;
		
	}

	public abstract void init();
	
	public abstract void stop();

	public abstract byte readScancode();
	
	public abstract void writePort(byte data);
}
