package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class LowLevelIOImpl extends LowLevelIO {

	/*
	 * Interface para chamadas externas de funções em c usando o JNA
	 * */
	interface LowLevelIOLinux extends Library {
		
		public void init();

		public void stop();

		public byte read_scancode();	
		
		public void write_port(byte data);
	}
	
	private LowLevelIOLinux io;
	
	/**
	 * The native library is loaded and initialised only on Linux. On other systems io stays null,
	 * so the IO calls work only on Linux. A missing library is wrapped in ApplicationException.
	 */
	public LowLevelIOImpl() {
		
		try {
		    /* Encontra a biblioteca e faz o link entre a JNA e o .SO */
			if(System.getProperty("os.name").toLowerCase().contains("linux")) {
				
				io = Native.loadLibrary("LowLevelIO", LowLevelIOLinux.class);
				init();
			}			
			
		} catch (UnsatisfiedLinkError e) {	
			throw new ApplicationException("Falha ao carregar a biblioteca do LowLevelIO", e);
		}
	}
	
	@Override
	public void init() {
		io.init();
	}

	@Override
	public void stop() {
		io.stop();
	}

	@Override
	public byte readScancode() {
		return io.read_scancode();
	}
	
	@Override
	public void writePort(byte data) {
		io.write_port(data);
	}
}
