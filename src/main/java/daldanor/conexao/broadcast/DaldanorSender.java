package daldanor.conexao.broadcast;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Sends one UDP datagram per call, either to the given address or to the single broadcast address
 * found on this machine.
 */
public class DaldanorSender {

	private int porta;
	private String enderecoIp;

	public DaldanorSender(int porta, String enderecoIp) {
		this.porta = porta;
		
		// An explicit address always wins over discovery.
		if(!StringUtil.nullOrEmpty(enderecoIp))
			this.enderecoIp = enderecoIp;
		
		else {
			List<InetAddress> listaInetAddress = listaTodosEnderecoBroadcast();
			boolean enderecoIpValidoNaoSetado = false;

			// With zero or several broadcast addresses, enderecoIp stays null and every later send
			// is skipped.
			if (listaInetAddress.isEmpty()) {
				enderecoIpValidoNaoSetado = true;
				DaldanorLogger.error("Não exitem adaptadores de rede configurados válidos. Não é possivél validar o Pdv!");
			} else if (listaInetAddress.size() > 1) {
				enderecoIpValidoNaoSetado = true;
				DaldanorLogger.error("Múltiplos adaptadores de rede configurados. Não é possivél validar o Pdv!");
			}
			this.enderecoIp = (!enderecoIpValidoNaoSetado)? listaInetAddress.get(0).getHostAddress():null;
		}
	}

	public void enviaMesagem(String msg) {
		
		// No address means nothing is sent, and only a debug log records it.
		if(StringUtil.nullOrEmpty(enderecoIp)) {
			 DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST,"Endereço Ip não preenchido para validação via BROADCAST");
			return;
		}
		
		// The socket uses an ephemeral port and is closed after each message.
		try (DatagramSocket envioSocket = new DatagramSocket()) {

			DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST,"Inicio envio da mensagem BROADCAST");
			
			//mensagem codificada em array de bytes
			byte[] dados = msg.getBytes();
			

			InetAddress broadcastEndereco = InetAddress.getByName(enderecoIp);

			// Instanciar o pacote a ser enviado no respectivo endereço
			DatagramPacket envioPacote = new DatagramPacket(dados, dados.length, (broadcastEndereco), porta);

			// Enviar o pacote
			envioSocket.send(envioPacote);
			DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST,"Mensagem BROADCAST enviado com sucesso: Endereço BroadCast: " + (broadcastEndereco) 
																						+ " Endereço Ip: " + enderecoIp
																						+ " Porta: " + porta);
		}catch (IOException e) {
			// Failures are logged, not thrown, so callers never learn whether the message went
			// out.
			DaldanorLogger.error(e);
		}
	}

	/**
	 * Método para listar todos endereço de BroadCast configurados no sistema
	 * operacional local.
	 * 
	 * @return todos endereço DE BroadCast encontrados na máquina local, caso não
	 *         encontre nenhum será adicionado a uma lista vazia
	 */
	private List<InetAddress> listaTodosEnderecoBroadcast() {
		List<InetAddress> listaBroadcast = new ArrayList<>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				
				// Interfaces whose names don't start with wlan, eth or enp are ignored entirely.
				String nameNetworkInterface = networkInterface.getName(); 
				//Considera apenas adaptadores de rede wlan, eth e enp
				boolean prefixInterfaceValidada =  (nameNetworkInterface.startsWith("wlan")
						                            || nameNetworkInterface.startsWith("eth")
						                            ||nameNetworkInterface.startsWith("enp"));

				if (prefixInterfaceValidada && !networkInterface.isLoopback() && networkInterface.isUp()) {
					
					// Each distinct broadcast address adds one entry, so one interface with IPv4
					// addresses in two subnets already counts as several. IPv6 addresses have no
					// broadcast and give null.
					for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
						InetAddress inetAddress = interfaceAddress.getBroadcast();
						if (inetAddress != null && !listaBroadcast.contains(inetAddress))
							listaBroadcast.add(inetAddress);
					}
				}

			}
		} catch (SocketException e) {
			// On error, the addresses gathered so far are still returned.
			DaldanorLogger.error(e);
		}
		return listaBroadcast;
	}
}
