package daldanor.pdv;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.AbortTimeoutException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseIO;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.DlgBase;
import daldanor.tela.Tela;

import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Input hub for the POS. Producer threads push Dado objects into a concurrent queue; lePacote and
 * aguardaTecla poll it on the reading thread and build one result per call.
 */
public class EntradaDado {

	public static class Dado {

		public DispositivoEntrada dispositivo;
		
		public Operacao operacao;
		
		public Object valor;
		
		public boolean completo;
		
		/**
		 * Dado is one queued event. operacao decides how processaDado treats it, and completo
		 * marks keyboard data that arrives as a whole line rather than key by key.
		 */
		public boolean isEsc() {			
			return this.operacao == Operacao.ESC;
		}
		
		public boolean isEntra() {			
			return this.operacao == Operacao.ENTRA;
		}
		
		public String asString() {
			
			if(this.valor == null)
				return "";
			
			return this.valor.toString();
		}
		
		/**
		 * An empty or null valor yields 0 here and in asLong and asDouble instead of a parse call.
		 */
		public int asInt() {
			
			String pacote = this.asString();
			
			if (pacote.isEmpty())
				return 0;
			
			return Utils.parseInt(pacote);
		}
		
		public long asLong() {
			
			String pacote = this.asString();
			
			if (pacote.isEmpty())
				return 0;
			
			return Utils.parseLong(pacote);
		}
		
		public double asDouble() {
			
			String pacote = this.asString();
			
			if (pacote.isEmpty())
				return 0;
			
			return Utils.parseDouble(pacote);
		}
		
		public double asMoney() {
			// valor holds cents, so "1250" gives 12.5.
			return this.asDouble() / 100;
		}
		
		/**
		 * Only 8-character values are parsed, with no mask; any other length or a parse failure
		 * gives null.
		 */
		public Date asDate() {
			
			try {
				
				String data = this.asString();
				
				if (data.length() != 8)
					return null;
				
				return DateUtils.parseDate(data, DateUtils.FormatsDate.DATE_NO_MASK);
				
			} catch (Exception e) { }	
			
			return null;
		}
	}
	
	

	/**
	 * EntradaParam = paramêtros da entrada de dados
	 */
	public static class EntradaParam {
		
	    /**
	     * tipo do dado solicitado
	     */
		public TipoDado tipoDado;
		
		/**
		 * tempo de espera por uma entrada do dado solicitado
		 */
		public int tempoEspera;
		
		/**
		 * dispositivos de entrada válidos
		 */
		public List<DispositivoEntrada> dispositivos;
		
		public EntradaParam(TipoDado tipoDado, List<DispositivoEntrada> dispositivos) {
			
			this.tipoDado = tipoDado;
			this.dispositivos = dispositivos;
		}
	}



	/**
	 * Fila de dados de entrada
	 */
	private Queue<Dado> filaDados = new ConcurrentLinkedQueue<Dado>();
	
	/**
	 * IO do display
	 */
	private BaseIO baseIO;
	
	/**
	 * Parâmetros da entrada de dados
	 */
	private EntradaParam entradaParam;
	
	/**
	 * Dado coletado
	 */
	private Object bufferEntrada;
	
	/**
	 * Dispositivo de entrada do dado coletado
	 */
	private DispositivoEntrada dispositivoEntrada;
	
	/**
	 * Operação recebida
	 */
	private Operacao operacao;
	
	/**
	 * Valor especial (não coletando mais para bufferEntrada)
	 */
	private Object valor;
	
	/**
	 * Erro em alguma thread
	 */
	private boolean emErro;
	
	
	/**
	 * Tempo da última entrada
	 */
	private long tempoUltimaEntrada;
	
	/**
	 * Tempo sem atividade 
	 */
	private int tempoInatividade;
	
	/**
	 * verifica se o pdv está em inatividade 
	 */
	private boolean emInatividade;
	
	private PdvDaldanor pdvDaldanor = PdvDaldanor.get();

	private int tempoMaxInatividadeSelf;
	
	
	/**
	 * A null dado throws. A dado is dropped silently while the drawer is open and it is not from
	 * the TEF, or while the PDV has EFETUANDO_CARGA.
	 */
	public void insereDado(Dado dado) {
		
		if (dado == null) {
		    throw new ApplicationException("É necessário ter um dado valido para colocar na fila");
		}
		
	    // Com a gaveta aberta, só são aceitos dados do TEF.
		if (pdvDaldanor.getGaveta() != null 
		        && pdvDaldanor.getGaveta().isGavetaAberta()) {
		    if (dado.dispositivo != DispositivoEntrada.TEF) {
		        return;
		    }
		}
			
		if (!pdvDaldanor.contemStatus(PdvStatus.EFETUANDO_CARGA))
			filaDados.add(dado);
	}

	public void montaEnviaDado(DispositivoEntrada dispositivoEntrada, Operacao operacao, Object valor) {
		
		Dado dado = montaPacote(dispositivoEntrada, operacao, valor);
		
		insereDado(dado);
	}
	
	public void montaEnviaDado(DispositivoEntrada dispositivoEntrada, Operacao operacao, Object valor, boolean completo) {
		
		Dado dado = montaPacote(dispositivoEntrada, operacao, valor);
		dado.completo = completo;
		
		insereDado(dado);
	}
	
	private Dado montaPacote(DispositivoEntrada dispositivoEntrada, Operacao operacao, Object valor) {
		
		Dado dado = new Dado();
		dado.dispositivo = dispositivoEntrada;
		dado.operacao = operacao;
		dado.valor = valor;
		
		return dado;
	}

	/**
	 * Busca dados na fila de entradas, até que a operação seja uma linha completa,
	 * um Esc ou o tempo máximo de espera do dado.
	 * 
	 * @param entradaParam Parâmetros da entrada de dados
	 */
	public Dado lePacote(EntradaParam entradaParam) {

		this.entradaParam = entradaParam;
		this.bufferEntrada = new StringBuilder();
		this.operacao = null;
		this.dispositivoEntrada = null;
        this.valor = null;
		
        DaldanorTefService daldanorTef = DaldanorTefService.getInstance();
        
		/* marca o tempo de inicio da espera do dado */
		long inicio = System.currentTimeMillis();

		// Any pinpad result is queued before the loop starts, so it is the first dado read.
		aguardaPinPad(entradaParam.tipoDado);	
		while (true) {

			if (!filaDados.isEmpty()) {
			    
				final Dado dado = filaDados.poll();

				// atualiza o tempo da última entrada
				this.tempoUltimaEntrada = System.currentTimeMillis();
				inicio = this.tempoUltimaEntrada;
				
				// houve entrada, sai da inatividade
				defineInatividade(false);
				
				if (dado.operacao == Operacao.EXECUTA_ACAO) {
				    
				    Runnable acao = (Runnable)dado.valor;
				    
				    // The action runs on this reading thread. Collection fields belong to the
				    // instance, so they are reset afterwards and nothing the action left in them
				    // leaks into this read.
				    acao.run();
				    
                    // reinicia o estado da coleta após a execução da ação
                    this.entradaParam = entradaParam;
                    this.bufferEntrada = new StringBuilder();
                    this.operacao = null;
                    this.dispositivoEntrada = null;
                    this.valor = null;                        
				}
				else {
				
                    this.processaDado(dado);
				}
                
				// A null operacao means the dado only fed the buffer, so the loop keeps
				// collecting.
				if (this.operacao != null) {

					// limpa buffer
					if (this.operacao == Operacao.LIMPA) {
						this.bufferEntrada = new StringBuilder();
						this.getBaseIO().limpaDados();
						this.operacao = null;
						continue;
					}
					
					Dado ret = new Dado();
					ret.operacao = this.operacao;
					ret.dispositivo = this.dispositivoEntrada;
					
					// em operação de dado genérico, retorna o valor especial em vez do buffer
					if (this.operacao != Operacao.DADO_GENERICO)
    					if (this.bufferEntrada instanceof StringBuilder)
    						ret.valor = ((StringBuilder) this.bufferEntrada).toString();
    					else
    						ret.valor = this.bufferEntrada;
					else
						ret.valor = this.valor;

					// Esc or Enter during pinpad identification cancels that TEF operation before
					// the caller sees it.
					if (daldanorTef.temTef() && daldanorTef.isIdentificandoPinpad() && 
							(ret.isEsc() || ret.isEntra())) {
                            daldanorTef.cancelaOperacao(true);
					}
					
					return ret;
				}
			} else {

				try {

					// The self limit takes precedence. While it is set, tempoEspera and
					// tempoInatividade are never checked.
					if (entradaParam.tempoEspera > 0
							|| tempoInatividade > 0
							|| tempoMaxInatividadeSelf > 0) {

						if (tempoMaxInatividadeSelf > 0) {
							trataMaxInatividadeSelf(inicio);
						} else {
							
							// Whole seconds since the last dado. The clock keeps running while a
							// dialog is open, so a timeout can fire as soon as the dialog closes.
							int decorrido = (int) ((System.currentTimeMillis() - inicio) / 1000);

							// com diálogo aberto, não conta o tempo de inatividade
							DlgBase dialogoAberto = Tela.get().getDialogoAberto();
							if (dialogoAberto == null) {

								if (entradaParam.tempoEspera > 0
										&& decorrido > entradaParam.tempoEspera) {
									
									// The timeout Esc has no dispositivo and no valor.
									final Dado dadoEsc = new Dado();
									dadoEsc.operacao = Operacao.ESC;
									defineInatividade(false);

									return dadoEsc;
									
								} else if (tempoInatividade > 0 && !emInatividade
										&& decorrido > tempoInatividade) {
									// marca da inatividade do PDV.
									defineInatividade(true);
								}
							} 
						}
					}
					// With the queue empty the loop polls every 50 ms. An interrupt becomes
					// AbortException.
					Thread.sleep(50);
					
				} catch (InterruptedException e) {
					throw new AbortException(e);
				}	
			}
		}
	}

	/**
	 * Lança AbortTimeoutException quando o tempo máximo de inatividade no self é atingido.
	 */
	private void trataMaxInatividadeSelf(long inicio) {
		if (pdvDaldanor.isVerificaTempoInatividade()) {

			int decorrido = (int) ((System.currentTimeMillis() - inicio) / 1000);

			boolean atingidoTempo = ((decorrido / 60) >= this.tempoMaxInatividadeSelf);

			if (atingidoTempo)
				throw new AbortTimeoutException();
		}
	}


	/**
	 * controla a mudança do status SEM_ATIVIDADE.
	 */
	private void defineInatividade(boolean inatividadeSelf) {
		
		if (inatividadeSelf) {
			pdvDaldanor.adicionaStatus(PdvStatus.SEM_ATIVIDADE);
			emInatividade = true;
		}
		else if(emInatividade) {
			pdvDaldanor.removeStatus(PdvStatus.SEM_ATIVIDADE);
			emInatividade = false;
		}
		
	}
	
	/**
	 * Método reponsável por aguardar o fim da identificação do cliente no pinpad
	 */
	private void aguardaPinPad(TipoDado tipoDadoColeta) {
				
		DaldanorTefService daldanorTef = DaldanorTefService.getInstance();
		if (daldanorTef.temTef()
				&& this.entradaParam != null
				&& this.entradaParam.dispositivos != null
				&& this.entradaParam.dispositivos.contains(DispositivoEntrada.PIN_PAD)
				&& daldanorTef.utilizaPinpad()) {
			
			Dado dado = null;
		
			String retornoTef = daldanorTef.identificaCliente(tipoDadoColeta);
			if (retornoTef != null) {
				
				dado = new Dado();
				dado.dispositivo = DispositivoEntrada.PIN_PAD;
				dado.valor = retornoTef;
				dado.operacao = Operacao.ENTRA;
			}
			
			if (daldanorTef.isCanceladoPinpad()) {
				
				dado = new Dado();
				dado.dispositivo = DispositivoEntrada.TECLADO;
				dado.valor = Tecla.ESC;
				dado.operacao = Operacao.ESC;
			}
			
			if (dado != null)
				PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
	}

	/**
	 * @return Tecla pressionada
	 */
	public Tecla aguardaTecla() {
		
		long inicio = System.currentTimeMillis();
		
		while (true) {
			
			try {

				if (!filaDados.isEmpty()) {
					
					Dado dado = filaDados.poll();				
					
					if (dado.operacao == Operacao.TECLA &&
						dado.valor != null) {
					    
					    int teclaCodigo = 0;
					    
					    if (dado.valor instanceof Tecla) {
					        
					        Tecla tecla = (Tecla)dado.valor;
					        teclaCodigo = tecla.getCodigo();
					    } else {
					        
					        // Key data may arrive as a Tecla or as a raw int code.
					        teclaCodigo = (int)dado.valor;
					    }
						
						return Tecla.fromCodigo(teclaCodigo);
					}
					else
						if (dado.isEsc())
							return Tecla.ESC;
				}
				else {
					
					Thread.sleep(100);
											
					if (tempoMaxInatividadeSelf > 0)
						trataMaxInatividadeSelf(inicio);
				}
			} catch (InterruptedException e) {
				throw new AbortException(e);
			}
		}
	}

	/**
	 * Verifica se dispositivo é suportado
	 */
	private boolean dispositivoPermitido(DispositivoEntrada dispositivo) {
		
		// Relies on entradaParam having been set by lePacote.
		List<DispositivoEntrada> disps = this.entradaParam.dispositivos;
		
		// se entradaParam.dispositivos é null ou vazio, aceita qualquer dispositivo
		if (disps != null && disps.size() > 0) {

			for (DispositivoEntrada disp : disps)
				if (disp == dispositivo)
					return true;

			return false;

		} else 
			return true;
	}
	
	private void processaDado(Dado dado) {
		
		// em erro, só trata Esc e as setas
		if (this.emErro && dado.dispositivo != DispositivoEntrada.TEF) {

			// se foi pressionado Esc
			if (dado.operacao == Operacao.ESC)
				this.operacao = Operacao.ESC;
			
			// se foram as setas, inclui no buffer
			if (dado.valor != null) {
				
				Tecla tecla = Tecla.fromTexto(dado.valor.toString());
				
				if (tecla == Tecla.UPARROW ||
					tecla == Tecla.DOWNARROW)
					insereTecla(dado);
			}

			return;
		}

		// bypass verificação de dispositivo suportado
		if (dado.operacao != Operacao.ESC && !dispositivoPermitido(dado.dispositivo))
			return;
		
		if (dado.dispositivo == null)
			throw new ApplicationException("Dispositivo não mapeado em {EntradaDado.processaDado}");
		
		switch (dado.dispositivo) {
		
		case TECLADO:
			
			// seta dispositivo para que processo possa saber a origem do dado
			this.dispositivoEntrada = DispositivoEntrada.TECLADO;
			
			if (dado.completo == false)
				insereTecla(dado);
			else {
				
				// A completo dado carries the whole typed line, which must be a String.
				this.bufferEntrada = new StringBuilder((String)dado.valor);
				this.operacao = Operacao.ENTRA;
			}
			break;
		
		case LEITOR:
			// leitor joga o valor direto no buffer
			// seta dispositivo para que processo possa saber a origem do dado
			this.bufferEntrada = new StringBuilder((String)dado.valor);
			this.operacao = Operacao.ENTRA;
			this.dispositivoEntrada = DispositivoEntrada.LEITOR;
			break;
			
		case PIN_PAD:
			this.bufferEntrada = new StringBuilder((String)dado.valor);
			this.operacao = Operacao.ENTRA;
			this.dispositivoEntrada = DispositivoEntrada.PIN_PAD;
			break;
			
		case TEF:
			
			// A null valor keeps the previous buffer content.
			if (dado.operacao != Operacao.DADO_GENERICO) {
				if (dado.valor != null)
					this.bufferEntrada = new StringBuilder((String)dado.valor);
				this.operacao = Operacao.SOLICITA_INTERACAO_TEF;
				this.dispositivoEntrada = DispositivoEntrada.TEF;
			} else {
				this.operacao = dado.operacao;
				this.dispositivoEntrada = dado.dispositivo;
				this.valor = dado.valor;
			}

			System.out.println("Mensagem do TEF " + this.bufferEntrada);
			break;
			
		case BIOMETRIA:
			// retorno da biometria joga o valor direto no buffer
			this.bufferEntrada = new Object();
			this.operacao = Operacao.ENTRA;
			this.dispositivoEntrada = DispositivoEntrada.BIOMETRIA;
			// The buffer becomes the raw biometric object rather than a StringBuilder.
			this.bufferEntrada = dado.valor;

			break;
			
		default:
			throw new ApplicationException("Dispositivo não mapeado em {EntradaDado.processaDado}");
		}
	}
	
	private void insereTecla(Dado dado) {

		// Accepting a key clears any pending operacao so collection continues.
		if (dado.operacao == Operacao.TECLA) {
		    
		    Tecla tecla = null;
		    
		    try {
		        
    			if (this.operacao != null)
    				this.operacao = null;
    
    			tecla = (Tecla)dado.valor;
    			
    		    // fazer o echo na tela a tecla pressionada
    			Tela.get().echoTecla( tecla );
    			
    			if (teclaAceitaNoTipo(tecla)) {
    			    
    				if (tecla == Tecla.DOUBLEZERO)
    					((StringBuilder)this.bufferEntrada).append("00");
    				else
    					((StringBuilder)this.bufferEntrada).append(tecla.toChar());
    
    				getBaseIO().echoTecla(tecla);
    			}
    			
    			if(tecla != null && tecla.equals(Tecla.BACKSPACE)) {
    			    
    				StringBuilder b = ((StringBuilder)this.bufferEntrada);
    				if( b.length() > 0) {
    				    
    					b.delete(b.length()-1, b.length());
    					getBaseIO().echoTecla(tecla);
    				}
    			}
		        
		    } catch (Exception e) {
		        
		        // Reached when valor is not a Tecla, such as text. The key is looked up by its
		        // upper-cased text and the raw valor is appended.
		        tecla = Tecla.fromTexto(String.valueOf(dado.valor).toUpperCase());
                if(teclaAceitaNoTipo(tecla)){
                    ((StringBuilder)this.bufferEntrada).append(dado.valor);
                    if(tecla != null)
                        getBaseIO().echoTecla(tecla);
                }
		    }
		} else {
		    
			this.operacao = dado.operacao;
			
			switch(this.operacao) {
			case ENTRA:
				Tela.get().echoTeclaDialogo( Tecla.ENTRA );
                break;
			case ESC:
				Tela.get().echoTecla( Tecla.ESC );
			default:
				break;	
			}
			
			// A String valor replaces the buffer for every operation except ENTRA, VEZES, ESC and
			// BALANCA.
			if (dado.valor instanceof String) {

				if (this.operacao != Operacao.ENTRA 
					&& this.operacao != Operacao.VEZES
					&& this.operacao != Operacao.ESC
					&& this.operacao != Operacao.BALANCA)
					this.bufferEntrada = new StringBuilder((String)dado.valor);
			}
		}
	}

	/**
	 * Arrows and null are never appended. Digit-only types also take DOUBLEZERO, and NUMERO takes
	 * digits plus a single dot, so "12.5" refuses another dot. Other types take any key except
	 * BACKSPACE.
	 */
	private boolean teclaAceitaNoTipo(Tecla tecla) {
		
		// se tecla nula ou setas, retorna false
		if (tecla == null || 
			tecla.equals(Tecla.UPARROW) || tecla.equals(Tecla.DOWNARROW))
			return false;
		
		// se só aceita dígitos
		if (this.entradaParam.tipoDado.aceitaSomenteDigitos()) {
            // caso especial, 00 é permitido em todas entrada de dados que aceita somente digitos
            if (tecla == Tecla.DOUBLEZERO) {
                return true;
            } else   
		        return Tecla.isNumero(tecla);
		} else if(this.entradaParam.tipoDado == TipoDado.NUMERO) {
	         if (tecla == Tecla.PONTO && ((StringBuilder)this.bufferEntrada).indexOf(".") > -1 ) {  
	                return false; // trava tecla ponto para impedir de colocar duas vezes 
	         }
	         return Tecla.isNumero(tecla) || tecla == Tecla.PONTO ? true : false;  
	    } else
		    return tecla.equals(Tecla.BACKSPACE) == false;
	}

	public void limpaFilaDados() {
		filaDados.clear();
	}
	
	
	private BaseIO getBaseIO() {
		 
		// Fetched lazily from PdvDaldanor on first use.
		if (this.baseIO == null)
			this.baseIO = this.pdvDaldanor.getBaseIO();
		
		return this.baseIO;
	}

	public boolean isEmErro() {
		return emErro;
	}

	public Object getBufferEntrada() {
		return bufferEntrada;
	}

	public void setEmErro(boolean emErro) {
		this.emErro = emErro;
	}

	public void iniciaTempoUltimaEntrada() {
	
		this.tempoUltimaEntrada = System.currentTimeMillis();
	}
	
	public long getTempoUltimaEntrada() {
		return tempoUltimaEntrada;
	}

	public void setTempoInatividade(int tempoInatividade) {
		this.tempoInatividade = tempoInatividade;
	}
	
	public void setBufferEntrada(Object dadosBuffer) {	
		this.bufferEntrada = dadosBuffer;
	}

	
	public int getTempoMaxInatividadeSelf() {
		return tempoMaxInatividadeSelf;
	}

	
	public void setTempoMaxInatividadeSelf(int tempoMaxInatividadeSelf) {
		this.tempoMaxInatividadeSelf = tempoMaxInatividadeSelf;
	}
}
