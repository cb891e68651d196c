package daldanor.conexao.broadcast;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Listens on a UDP port for messages of the form "prefix;loja;pdv;guid". A matching "InfoPdv" gets
 * an "InfoPdv_Reenviado" reply, and a matching "InfoPdv_Reenviado" marks another PDV as open on
 * the network.
 */
public class DaldanorReceiver {
	
	private int porta;
	
	/** Constantes para informar a posição de cada item na mensagem recebida no BroadCast **/
	
	private final int MSG_RECEBIDO_POSICAO_IDENTIFICACAO = 0;
	/**
	 * Fields 1 to 3 are only read after the message is known to have at least four fields.
	 */
	private final int MSG_RECEBIDO_POSICAO_LOJA_CODIGO	 = 1;
	private final int MSG_RECEBIDO_POSICAO_PDV_CODIGO 	 = 2;
	private final int MSG_RECEBIDO_POSICAO_GUID 		 = 3;
	
	public DaldanorReceiver(int porta) {
		this.porta = porta;
	}
	
	
	public void iniciaServicoRecebimentoInfoPdv(int lojaCodigo,int pdvCodigo,String guid) {
		
		logDebuggerBroadCast("Inicio recebimento da mensagem BROADCAST");
	
		// The loop never ends on its own. Only an IOException from bind, receive or send stops the
		// listener.
		Jobs.run(() -> {
			
			// Bound to the fixed port. If another process already holds it, a BindException ends
			// the job at once.
			try(DatagramSocket recibeSocket = new DatagramSocket(porta)) {
				
				for (;;) {
					// A new zeroed buffer each time, so a short packet never carries bytes left
					// over from a longer one. trim() then strips the zero padding. Anything past
					// 1024 bytes is cut off.
					byte[] recibeDados = new byte[1024];
					DatagramPacket  pacoteRecebido = new DatagramPacket(recibeDados, recibeDados.length);
					recibeSocket.receive(pacoteRecebido);
					
					logDebuggerBroadCast("Mensagem BROADCAST recebido");
					
					//Pega os parametros informados na mensagem
					String msgRecebido[] = new String(pacoteRecebido.getData()).trim().split(";");
					
					//identificar a mensagem
					String identificacaoMsg = msgRecebido[MSG_RECEBIDO_POSICAO_IDENTIFICACAO];
					// split always returns at least one element, so index 0 is safe even for an
					// empty packet.
					TipoIdentificacaoMsg identificacaoMasagem = tipoIdentificacaoMsg(identificacaoMsg);
					if(identificacaoMasagem == TipoIdentificacaoMsg.DESCONHECIDO)
						continue;
					
					// Packets with fewer than four fields are ignored, and extra fields are never
					// read.
					if(msgRecebido.length <= MSG_RECEBIDO_POSICAO_GUID)
						continue;
					
					if (identificacaoMasagem == TipoIdentificacaoMsg.ORIGINAL) {
							
						InetAddress envioEndereco = pacoteRecebido.getAddress();
						// The same layout as the message fields, e.g. loja 1, pdv 3, guid "abc"
						// gives "1;3;abc".
						String dadosAtual = lojaCodigo + ";"
										  + pdvCodigo  + ";"
										  + guid;
											
						logDebuggerBroadCast("Dados recebido: " + identificacaoMsg + ";"
									   						    + msgRecebido[MSG_RECEBIDO_POSICAO_LOJA_CODIGO]+ ";"
	                                						    + msgRecebido[MSG_RECEBIDO_POSICAO_PDV_CODIGO] + ";"
	                               						        + msgRecebido[MSG_RECEBIDO_POSICAO_GUID]
	                               						        + " Dados atual: " + dadosAtual 
	                               						        + " Endereço de retorno: " + envioEndereco);
											
						// Reply only when loja, pdv and guid all equal this PDV's own values.
						if(isDadosRecebidosCorrespodemAoPdvAtual(msgRecebido,lojaCodigo,pdvCodigo,guid)){
							
							String dadosRetorno = "InfoPdv_Reenviado"+";"+dadosAtual;
							logDebuggerBroadCast("Dados retorno: " + dadosRetorno);
							
							//Codifica as informações do PDV em array de bytes
							byte[] infopdvByte = dadosRetorno.getBytes();
							
							//Instancia a mensagem a ser enviada 
							DatagramPacket respotaPacote = new DatagramPacket(infopdvByte,infopdvByte.length,envioEndereco,porta);
							 
							//Envia a mensagem
							Utils.sleep(5000);
							// While the 5 s wait runs, no other packet is read.
							recibeSocket.send(respotaPacote);
							
							logDebuggerBroadCast("Envio pacote de retorno");
							
						}
							
					} else if (identificacaoMasagem == TipoIdentificacaoMsg.REENVIADO) {
							
						InetAddress envioEndereco = pacoteRecebido.getAddress();
						String dadosAtual = lojaCodigo + ";"
										  + pdvCodigo  + ";"
										  + guid;
						
						
						logDebuggerBroadCast("Dados recebido do Reenvio: " + identificacaoMsg + ";"
											                               + msgRecebido[MSG_RECEBIDO_POSICAO_LOJA_CODIGO]+";"
								                                           + msgRecebido[MSG_RECEBIDO_POSICAO_PDV_CODIGO]+";"
								                                           + msgRecebido[MSG_RECEBIDO_POSICAO_GUID]
								                                           + " Dados atual: " + dadosAtual
								                                           + " Endereço de retorno: " + envioEndereco);
								
						if(isDadosRecebidosCorrespodemAoPdvAtual(msgRecebido,lojaCodigo,pdvCodigo,guid)) {
							
							// The flag is only ever set to true here; nothing in this class clears
							// it.
							PdvDaldanor.get().setOutroPdvAbertoRede(true);
							logDebuggerBroadCast("Set valor para fechamento do Pdv!");
						
						}
					}
						
					
				}
			}catch(IOException ex) {
				
				if(ex instanceof BindException) {
					logDebuggerBroadCast("Socket já aberto");
				}else {
					logDebuggerBroadCast("Não foi possível obter mensagem de resposta");
					DaldanorLogger.error(ex);
				}
			}	
		});
	}
	
	/**
	 * Método que irá converter os dados string recebido em numérico e irá comparar as informações da loja,pdv e o guid.
	 * @param msgRecebido Mensagem recebida via BroadCast do outro PDV
	 * @param lojaCodigo Código da loja atual
	 * @param pdvCodigo	 Código do PDV atual
	 * @param guid GUID atual do PDV
	 * @return true caso as informações seja a mesma do PDV atual e false caso seja de outro PDV
	 */
	
	private boolean isDadosRecebidosCorrespodemAoPdvAtual(String[] msgRecebido,int lojaCodigo,int pdvCodigo,String guid) {
		
		// Non-numeric codes would throw NumberFormatException, which is not an IOException and
		// would end the listener. So they count as no match.
		int codigoLojaRecebido;
		int codigoPdvRecebido;
		try {
			codigoLojaRecebido = Integer.valueOf(msgRecebido[MSG_RECEBIDO_POSICAO_LOJA_CODIGO]);  
			codigoPdvRecebido  = Integer.valueOf(msgRecebido[MSG_RECEBIDO_POSICAO_PDV_CODIGO]);
		} catch (NumberFormatException ex) {
			return false;
		}
		String guidRecebido    = msgRecebido[MSG_RECEBIDO_POSICAO_GUID];
		
		// The guid must match exactly, including case.
		return ((codigoLojaRecebido == lojaCodigo) && (codigoPdvRecebido == pdvCodigo) && (guidRecebido.equals(guid)));
	}
	
	public enum TipoIdentificacaoMsg {
		ORIGINAL,
		REENVIADO,
		DESCONHECIDO
	}
	
	/**
	 * Exact, case-sensitive match; these prefixes must stay equal to the one built for the reply.
	 */
	private TipoIdentificacaoMsg tipoIdentificacaoMsg(String prefixoIdentificacao){
		
		logDebuggerBroadCast("Tipo prefixo: " + prefixoIdentificacao);
		if(prefixoIdentificacao.equals("InfoPdv_Reenviado"))
			return TipoIdentificacaoMsg.REENVIADO;
		else if(prefixoIdentificacao.equals("InfoPdv"))
			return TipoIdentificacaoMsg.ORIGINAL;
		else
			return TipoIdentificacaoMsg.DESCONHECIDO;
	}
	
	/**
	 * Método usado apenas para tornar o código mais simples
	 * @param log Mensagem a ser mostrada no log
	 */
	private void logDebuggerBroadCast(String log) {
		DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST, log);
	}
}
