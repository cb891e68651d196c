/*
 * Stands in for the self checkout's scale and conveyor (or, without the conveyor, a sale-counter
 * scale): the devices that DaldanorBalancaSerial and DaldanorEsteiraSerial drive through their
 * ports, here plain files or named pipes (a PdvDispositivo's "porta"; when it is empty the PDV uses
 * dados/balanca_{id}.txt and dados/esteira_{id}.txt in its folder).
 *
 * Usage: BalancaEsteira <scale port> <conveyor port, or -> [kg ...]
 * The weights given as arguments are put on the scale one by one, 3 s apart; then each number typed
 * at the console (kg) is the weight now on the scale. Each weight is written to the scale's port as
 * one line ("0.352"). On each "TRANSPORTA" line in the conveyor's port the belt runs for 1 s: with
 * something on the scale it carries it off (the scale then reads 0) and answers "OK"; with nothing
 * on it, "FALHA".
 */
package daldanor.stubs.dispositivos;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

public class BalancaEsteira {

	private static File balanca;
	private static volatile double peso;

	public static void main(String[] args) throws Exception {
		balanca = new File(args[0]);
		if (args.length > 1 && !args[1].equals("-")) {
			File esteira = new File(args[1]);
			new Thread(() -> atendeEsteira(esteira)).start();
		}
		for (int i = 2; i < args.length; i++) {
			pesa(Double.parseDouble(args[i]));
			Thread.sleep(3000);
		}
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String linha; (linha = console.readLine()) != null;) {
			try {
				pesa(Double.parseDouble(linha.trim().replace(',', '.')));
			} catch (NumberFormatException e) {
				System.out.println("Peso em kg, ex.: 0.352");
			}
		}
	}

	private static synchronized void pesa(double kg) throws IOException {
		peso = kg;
		String linha = String.format(Locale.ROOT, "%.3f", kg);
		escreve(balanca, linha);
		System.out.println("Balança: " + linha + " kg");
	}

	private static void escreve(File porta, String linha) throws IOException {
		Files.writeString(porta.toPath(), linha + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static void atendeEsteira(File esteira) {
		try (RandomAccessFile porta = new RandomAccessFile(esteira, "rw")) {
			porta.seek(porta.length());
			while (true) {
				String linha = porta.readLine();
				if (linha == null) {
					Thread.sleep(100);
				} else if (linha.trim().equals("TRANSPORTA")) {
					Thread.sleep(1000);
					boolean item = peso > 0;
					if (item) {
						pesa(0);
					}
					escreve(esteira, item ? "OK" : "FALHA");
					System.out.println("Esteira: " + (item ? "OK" : "FALHA"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
