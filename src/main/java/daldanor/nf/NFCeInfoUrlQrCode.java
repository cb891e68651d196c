/*
 * Each call reads the whole table again, since nothing is cached. Two maps gather the state's
 * production and homologation entries, and the result takes the QR code and look-up addresses from
 * them.
 */
package daldanor.nf;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.entidades.Uf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a state's NFC-e addresses from the web service table that ships with the NF-e library
 * (WebServicesNfe.ini, sections [NFCe_UF_P] and [NFCe_UF_H]).
 */
public class NFCeInfoUrlQrCode {

	private static final String TABELA = "/WebServicesNfe.ini";

	public NFCeUrlQrCode getNFCeInfo(Uf uf) {
		Map<String, String> producao = new HashMap<>(), homologacao = new HashMap<>();
		try (InputStream in = NFCeInfoUrlQrCode.class.getResourceAsStream(TABELA)) {
			if (in == null) {
				throw new EnvironmentException("Tabela de endereços da NFC-e não encontrada: " + TABELA);
			}
			BufferedReader leitor = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			Map<String, String> secao = null;
			for (String linha = leitor.readLine(); linha != null; linha = leitor.readLine()) {
				linha = linha.trim();
				if (linha.startsWith("[")) {
					// A header picks the map for the lines that follow. For a state whose
					// description is X, [NFCe_X_P] selects production and [NFCe_X_H] homologation;
					// any other header sets null, so its keys are skipped.
					secao = linha.equals("[NFCe_" + uf.getDescricao() + "_P]") ? producao : linha.equals("[NFCe_" + uf.getDescricao() + "_H]") ? homologacao : null;
				} else if (secao != null && linha.contains("=")) {
					// Splits at the first '=', so a value may itself contain '='; a repeated key
					// keeps the last value.
					secao.put(linha.substring(0, linha.indexOf('=')).trim(), linha.substring(linha.indexOf('=') + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new EnvironmentException(e);
		}
		return new NFCeUrlQrCode(producao.get("URL-QRCode"), homologacao.get("URL-QRCode"), producao.get("URL-ConsultaNFCe"), homologacao.get("URL-ConsultaNFCe"));
	}
}
