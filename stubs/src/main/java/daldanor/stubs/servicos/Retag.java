/*
 * Stands in for the RETAG, the store's back-office program that answers customer and password
 * queries in fixed-width records (AbstractRetag): over its socket (each record framed by its
 * length in 5 digits; used by the Intellisys CRM and by a RETAG set up with "socket") and through
 * exchange folders (the Pdv Server's RetagService writes entrada/retag.NNN, this program answers in
 * saida/retag.NNN). A customer query by CPF (or code) answers the customer of Dados with its
 * credit: the free limit, which an authorized payment reserves; under function 176 (loyalty) it
 * answers the cashback balance instead. A password query (service 5) checks the encoded password.
 */
package daldanor.stubs.servicos;

import daldanor.common.utils.SdfDoc;
import daldanor.common.utils.SdfDocBuilder;
import daldanor.stubs.servicos.Dados.Cliente;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

final class Retag {

	private static final SdfDocBuilder DOC = new SdfDocBuilder();
	private static final char[] MATRIZ = { 'B', 'P', 'H', 'I', 'J', 'R', 'K', 'Q', '7', 'M', 'U', 'C', 'D', 'F', 'N', '2', 'G', 'L', 'A', 'S' };
	private static int autorizacao;

	static {
		DOC.setDatePattern("ddMMyyyy");
		DOC.setDateTimePattern("ddMMyyHHmm");
	}

	private Retag() {
	}

	static void inicia(String endereco, int porta, File pasta) throws IOException {
		ServerSocket servidor = new ServerSocket(porta, 50, InetAddress.getByName(endereco));
		System.out.println("RETAG em " + servidor.getLocalSocketAddress() + " e nas pastas " + pasta.getAbsolutePath());
		new Thread(() -> {
			while (true) {
				try {
					Socket s = servidor.accept();
					new Thread(() -> conversa(s)).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "RETAG socket").start();
		File entrada = new File(pasta, "entrada"), saida = new File(pasta, "saida");
		entrada.mkdirs();
		saida.mkdirs();
		new Thread(() -> {
			while (true) {
				File[] pedidos = entrada.listFiles((d, nome) -> nome.toLowerCase().startsWith("retag."));
				for (File f : pedidos == null ? new File[0] : pedidos) {
					try {
						String resp = responde(Files.readString(f.toPath(), StandardCharsets.ISO_8859_1));
						Files.delete(f.toPath());
						File temp = new File(saida, "temp." + f.getName().substring(6));
						Files.writeString(temp.toPath(), resp, StandardCharsets.ISO_8859_1);
						Files.move(temp.toPath(), new File(saida, "retag." + f.getName().substring(6)).toPath(), StandardCopyOption.ATOMIC_MOVE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "RETAG pastas").start();
	}

	private static void conversa(Socket s) {
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] tam = new byte[5];
			in.readFully(tam);
			byte[] req = new byte[Integer.parseInt(new String(tam, StandardCharsets.ISO_8859_1)) - 5];
			in.readFully(req);
			String resp = responde(new String(req, StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			out.write((String.format("%05d", resp.length() + 5) + resp).getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The answer to one record: header echoed, return code in columns 10-13. */
	static String responde(String pedido) {
		synchronized (Dados.class) {
			return atende(pedido);
		}
	}

	private static String atende(String pedido) {
		System.out.println("RETAG <- " + pedido.trim());
		SdfDoc req = DOC.newDoc(pedido);
		int servico = req.getInt(10, 2);
		String resp;
		if (servico == 5) {
			Cliente c = Dados.cliente(String.format("%011d", req.getLong(14, 19)));
			SdfDoc d = cabecalho(req, 51, c != null && c.senha != null && codifica(c.senha).equals(req.getString(39, 12)) ? 0 : 10);
			d.setChar('\n', 51);
			resp = d.toString();
		} else {
			resp = consultaCliente(req);
		}
		System.out.println("RETAG -> " + resp.trim());
		return resp;
	}

	private static SdfDoc cabecalho(SdfDoc req, int tamanho, int codigo) {
		SdfDoc d = DOC.newDoc(tamanho);
		d.setString(req.getString(1, 9), 1, 9);
		d.setInt(codigo, 10, 4);
		d.setInt(req.getInt(10, 2), 14, 4);
		return d;
	}

	private static String erro(SdfDoc req, int codigo, String msgPdv, String msgErro) {
		SdfDoc d = cabecalho(req, 88, codigo);
		d.setString(msgPdv, 18, 20);
		d.setString(msgErro, 38, 50);
		d.setChar('\n', 88);
		return d.toString();
	}

	private static String consultaCliente(SdfDoc req) {
		long codigo = req.getLong(13, 19);
		Cliente c = Dados.cliente(String.format("%011d", codigo));
		if (c == null) {
			return erro(req, 2, "Nao cadastrado", "Cliente " + codigo + " nao cadastrado no RETAG");
		}
		boolean fidelidade = req.getInt(184, 5) == 176;
		double valor = req.getMoney(60, 12);
		double saldo = fidelidade ? c.cashback : c.limite - c.utilizado;
		String aut = "";
		if (!fidelidade && c.situacao == 0 && valor > 0 && valor <= saldo) {
			// the payment is authorized: its value is reserved from the limit
			c.utilizado += valor;
			aut = String.format("A%06d", ++autorizacao);
		}
		SdfDoc d = cabecalho(req, 493, 0);
		d.setLong(codigo, 18, 19);
		d.setInt(c.situacao, 37, 3);
		d.setString(c.situacao > 0 ? "Cliente bloqueado" : "", 40, 30);
		d.setMoney(saldo, 70, 12);
		d.setString(aut, 82, 16);
		d.setLong(Long.parseLong(c.cpf), 98, 15);
		d.setString("", 113, 16);
		d.setString(c.celular, 129, 16);
		d.setString(c.nome, 145, 48);
		d.setDate(parse(c.nascimento), 311);
		d.setInt(10, 319, 2);
		d.setInt(1, 321, 2);
		d.setInt(0, 323, 1);
		d.setLong(0, 324, 9);
		d.setMoney(c.pontos, 333, 9);
		d.setString(new SimpleDateFormat("ddMMyyHHmm").format(new Date()), 342, 10);
		// trataStatus: a blocked customer (bit 1 off) cannot buy on credit
		d.setInt(0, 352, 5);
		for (int i = 377; i <= 381; i++) {
			d.setInt(0, i, 1);
		}
		d.setString(fidelidade ? "Saldo cashback R$ " + ServicosExternos.moeda(c.cashback) : "", 454, 38);
		d.setInt(1, 492, 1);
		d.setChar('\n', 493);
		return d.toString();
	}

	private static Date parse(String data) {
		try {
			return data == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(data);
		} catch (Exception e) {
			return null;
		}
	}

	/** The RETAG's password encoding, as the PDV sends it: the length's letter, then 11 letters. */
	static String codifica(String senha) {
		StringBuilder sc = new StringBuilder().append(MATRIZ[senha.length()]);
		for (int i = 0; i < 11; i++) {
			int dig = i < senha.length() ? senha.charAt(i) - '0' : i;
			int idx = i * 3;
			idx = idx >= MATRIZ.length ? idx - MATRIZ.length : idx;
			idx += dig;
			sc.append(MATRIZ[idx >= MATRIZ.length ? idx - MATRIZ.length : idx]);
		}
		return sc.toString();
	}
}
