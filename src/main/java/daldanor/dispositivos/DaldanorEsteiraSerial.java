package daldanor.dispositivos;

import daldanor.portas.DaldanorPort;

import java.nio.charset.StandardCharsets;

/**
 * Esteira que fala por linhas de texto na porta. O PDV manda "TRANSPORTA" para levar a mercadoria da balança à
 * área de ensacamento; a esteira responde "OK" quando a mercadoria passou, "FALHA" quando não passou, e manda
 * "ERRO" quando ela mesma falha. Outras linhas (num arquivo comum, os próprios comandos do PDV) são ignoradas.
 */
public class DaldanorEsteiraSerial extends DaldanorEsteira {

	private final DaldanorPort porta;
	private final StringBuilder linha = new StringBuilder();

	public DaldanorEsteiraSerial(DaldanorPort porta) {
		this.porta = porta;
		porta.abre();
	}

	/** Lê as respostas que chegaram desde a última verificação. */
	@Override
	public synchronized void vertificaStatus() {
		for (char c : new String(porta.le(256), StandardCharsets.US_ASCII).toCharArray()) {
			if (c != '\n') {
				linha.append(c);
				continue;
			}
			String resposta = linha.toString().trim();
			linha.setLength(0);
			if (resposta.equals("OK") || resposta.equals("FALHA") || resposta.equals("ERRO")) {
				aguardandoResposta = false;
				erroTransporte |= resposta.equals("FALHA");
				erroStatus |= resposta.equals("ERRO");
			}
		}
	}

	@Override
	public synchronized void transportaMercadoria() {
		aguardandoResposta = true;
		porta.escreve("TRANSPORTA\n".getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public synchronized void close() {
		porta.fecha();
	}
}
