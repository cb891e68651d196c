/*
 * Boots the desktop point-of-sale client. main first exits if another JVM on the machine is
 * already running a main class matching PdvDesktop or DaldanorPdv. It then points JNA at the
 * bundled native libraries, builds PdvFabricaImpl, and lets init choose between a configuration
 * form and the app start. The start path shows a full-screen progress frame, may download a newer
 * jar from the configured server and exit with status 9, validates the GUID, waits on a network
 * check for a duplicate PDV, and passes the layout JSON to SwingTela. The static fields hold that
 * progress frame, which criaItemInicializacao and alteraItemInicializacao update, and both do
 * nothing until iniciaTelaInicializacao has set content.
 */
package daldanor;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.daos.PdvLocalDao;
import daldanor.entidades.PdvLocal;
import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.swing.componentes.SwingTela;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sun.jvmstat.monitor.MonitorException;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.MonitoredVmUtil;
import sun.jvmstat.monitor.VmIdentifier;

public class PdvDesktop {
	/**
	 * Set by iniciaTelaInicializacao; stays null when the configuration form is shown instead of
	 * the app start.
	 */
	public static JFrame telaInicial;
	/**
	 * Panel with no layout manager, so every child keeps the absolute bounds given to it; a null
	 * value makes the progress-row methods return immediately.
	 */
	static JPanel content;
	static JLabel labelWait;

	public static void main(String[] args) {
		// Runs before anything else, so a second launch exits with status 0 without reading
		// configuration or creating windows.
		verificaAppAberto();
		
		// The input-argument list's toString begins with "[", so a jdwp agent can never sit at
		// index 0 and "> 0" is enough; the flag is only printed.
		boolean isDebug = ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("-agentlib:jdwp") > 0;
		System.out.println("In debug : " + isDebug);

		defineSharedLibsPath();

		try {
			// The instance is not kept; if constructing it throws, the error is shown and main
			// returns without calling init.
			new PdvFabricaImpl();
		} catch(Exception e) {
			exibiMsgErro(e);
			return;
		}

		init(false);
	}

	/**
	 * The property is set only when ./shared_libs exists and the OS name contains windows or
	 * linux; on any other system it is left untouched.
	 */
	private static void defineSharedLibsPath() {
		if (FileUtil.exists("./shared_libs")) {
			String osName = System.getProperty("os.name").toLowerCase();
			if (osName.contains("windows")) {
				System.setProperty("jna.library.path", "./shared_libs/win32");
			}
			else if (osName.contains("linux")) {
				System.setProperty("jna.library.path", "./shared_libs/lin32");
			}
		}
	}

	private static void iniciaApp() {
		iniciaTelaInicializacao();

		// A true result means the jar file on disk was replaced, so the process exits with status
		// 9 instead of continuing on the code already loaded.
		if (atualizaPdv()) {
			System.exit(9);
		}

		//Recarrega configuracao local
		PdvDaldanor.ConfigLocal.Retorno configLocal = PdvFabrica.getInstance().carregaConfigLocal();

		// A GUID shorter than 36 characters aborts here; the exception reaches init, which shows
		// it and exits.
		if(configLocal.getGuidPdv().length() < 36) {
			throw new AbortException("Tamanho minimo do GUID invalido");
		}

		PdvDaldanor.get().verificaPdvAbertoNaRede();

		// This pause sits between starting verificaPdvAbertoNaRede and reading
		// isOutroPdvAbertoRede below, so shortening it shortens the time the network check has
		// before its result is read.
		try {
			Thread.sleep(7000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String arquivoJson = "";
		try {
			String nomeLeiaute = configLocal.getNomeLeiaute();

			// The layout comes from the file named by nomeLeiaute when one is set, otherwise from
			// the PdvTela screen; with neither, arquivoJson stays "" and the check below fails.
			if (!StringUtil.nullOrEmpty(nomeLeiaute)) {
				arquivoJson = StringUtil.readFile(nomeLeiaute);
			} else if (PdvDaldanor.get().getPdvTela()!=null) {
				arquivoJson = PdvDaldanor.get().getPdvTela().getTela();
			}
			
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(StringUtil.nullOrEmpty(arquivoJson)) {
			throw new UserException("Pdv sem configuração de tela");
		}
		
		// Read only after both sleeps, about nine seconds after the network check was started.
		if(PdvDaldanor.get().isOutroPdvAbertoRede()) {
			String msg = "Já existe uma aplicação executando configurada com o mesmo Pdv na rede";
			DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST, msg);
			throw new AbortException(msg);
		}
		
		new SwingTela(arquivoJson);
		
	}

	/**
	 * recarregaApp is true only when the configuration form's Gravar button calls back, so the job
	 * loop and global styles are set up only on the first call.
	 */
	private static void init(boolean recarregaApp) {
		try {
			if (!recarregaApp) {
				//Inicializa cadeia de jobs
				Jobs.initMainLoop();
				//Inicializa estilos globais da aplicação
				new SwingEstiloHelper();
			}

			//Verifica se banco está configurado
			if(!PdvFabricaImpl.isConfigurado()) {
				//Exibe tela para configuração
				telaConfiguracao();
			} else {
				//Inicia App
				iniciaApp();
			}
		} catch (Exception e) {
			// The dialog has only an OK button, so it returns 0 (OK) or -1 (closed); either way
			// every failure here ends the process with status 0.
			int retMsg = exibiMsgErro(e);
			if (retMsg == 0 || retMsg == -1) {
				System.exit(0);
			}

		}

	}

	/**
	 * The running process matches its own main class, so the counter reaches 1 by itself and only
	 * a value above 1 means a second instance.
	 */
	private static void verificaAppAberto() {
		int totalMemoria = 0;

		try {
			MonitoredHost local = MonitoredHost.getMonitoredHost("localhost");
			// Each active VM id is turned into a "//id" identifier, and the VM is detached in
			// finally even when reading its main class throws.
			Set<?> vmlist = new HashSet(local.activeVms());

			for(Object id : vmlist) {
				MonitoredVm vm = local.getMonitoredVm(new VmIdentifier("//" + id));

				try {
					if(MonitoredVmUtil.mainClass(vm, true).contains("PdvDesktop") || MonitoredVmUtil.mainClass(vm, true).contains("DaldanorPdv")) {
						totalMemoria  = totalMemoria + 1;
					}
				} finally {
					local.detach(vm);
				}
			}
		} catch (MonitorException ex) {
			System.err.println("Erro na monitoração da JVM. \nErro: " + ex.getMessage());
		} catch (URISyntaxException ex) {
			System.err.println("Erro na busca do host para monitoração da JVM. \nErro: " + ex.getMessage());
		}

		if(totalMemoria > 1) {
			String mensagem = "Já existe uma aplicação rodando no computador local";
			DaldanorLogger.logDebugger(TagPdv.COMPATIBILIDADE, mensagem);
			System.out.println(mensagem);
			System.exit(0);
		}

	}

	/**
	 * The frame is made visible before any field is added, which is why it is repainted and
	 * validated at the end; field positions are computed from the frame's centre with absolute
	 * bounds.
	 */
	private static void telaConfiguracao() {
		final JFrame configuracaoInicial = new JFrame();

		int height = Toolkit.getDefaultToolkit().getScreenSize().height;
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;
		configuracaoInicial.setBounds(0, 0, width, height);
		configuracaoInicial.setExtendedState(JFrame.MAXIMIZED_BOTH);
		configuracaoInicial.setUndecorated(true);

		configuracaoInicial.setVisible(true);
		configuracaoInicial.setLocationRelativeTo(null);
		configuracaoInicial.setResizable(false);

		configuracaoInicial.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.setLayout(null);

		JLabel lbCodigoLoja = new JLabel("Codigo da Loja:", JLabel.TRAILING);
		lbCodigoLoja.setBounds((configuracaoInicial.getWidth() / 2) - 210,
				(configuracaoInicial.getHeight() / 2) - 91, 170, 20);

		final JTextField edtCodigoLoja = new JTextField();
		// Store and PDV codes are filled in only when the saved value is above 0, so a zero code
		// shows an empty field.
		int codigoLoja = PdvFabrica.getInstance().carregaConfigLocal().getCodigoLoja(); 
		if(codigoLoja > 0) {
			edtCodigoLoja.setText(String.valueOf(codigoLoja));
		}
		edtCodigoLoja.setBounds(lbCodigoLoja.getX() + 180, lbCodigoLoja.getY() - 1, 100, 24);

		JLabel lbCodigoPdv = new JLabel("Codigo do Pdv:", JLabel.TRAILING);
		lbCodigoPdv.setBounds(lbCodigoLoja.getX(), lbCodigoLoja.getY() + 32,
				170, 20);
		final JTextField edtCodigoPdv = new JTextField();
		int codigoPdv = PdvFabrica.getInstance().carregaConfigLocal().getCodigoPdv();
		if(codigoPdv > 0) {
			edtCodigoPdv.setText(String.valueOf(codigoPdv));
		}
		edtCodigoPdv.setBounds(edtCodigoLoja.getX(),edtCodigoLoja.getY() + 32, 100, 24);

		JLabel lbGuid = new JLabel("Identificação Dispositivo(GUID):", JLabel.TRAILING);
		lbGuid.setBounds(lbCodigoPdv.getX() - 60, lbCodigoPdv.getY() + 32,
				230, 20);
		final JTextField edtGuid = new JTextField();
		// Typing stops once the field holds 38 characters; 36 is the minimum enforced on save.
		edtGuid.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if(edtGuid.getText().length() >= 38){
					e.consume(); 
				}  
			}
		});
		edtGuid.setText(PdvFabrica.getInstance().carregaConfigLocal().getGuidPdv());
		edtGuid.setBounds(edtCodigoPdv.getX(), edtCodigoPdv.getY() + 32, 300, 24);

		//Campo com o endereço do servidor
		JLabel lbServidor = new JLabel("Endereço Daldanor Pdv Server:", JLabel.TRAILING);
		lbServidor.setBounds(lbGuid.getX() + 10, lbGuid.getY() + 32, 220, 20);
		final JTextField edtServidor = new JTextField();
		String servidor = PdvFabrica.getInstance().carregaConfigLocal().getServidor();
		if (servidor.trim().isEmpty()) {
			edtServidor.setText("http://");
		} else {
			edtServidor.setText(servidor);
		}
		edtServidor.setBounds(edtGuid.getX(), edtGuid.getY() + 32, 300, 24);

		final JButton btnCancelar = new JButton();
		btnCancelar.setText("Cancelar");
		btnCancelar.setBounds(configuracaoInicial.getWidth() / 2 + 4, edtServidor.getY() + 32, 100, 33);
		btnCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evento) {
				configuracaoInicial.dispose();
				System.exit(0);
			}
		});

		final JButton btnGravar = new JButton();
		btnGravar.setText("Gravar");
		btnGravar.setBounds(configuracaoInicial.getWidth() / 2 - 104, edtServidor.getY() + 32, 100, 33);
		btnGravar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evento) {
				Properties cfg = new Properties();
				// Empty codes are saved as "0" instead of being left out.
				String aux = edtCodigoLoja.getText().toString();
				if (aux.trim().isEmpty()) {
					aux = "0";
				}
				cfg.setProperty("codigo_loja", aux);

				aux = edtCodigoPdv.getText().toString();
				if (aux.trim().isEmpty()) {
					aux = "0";
				}
				cfg.setProperty("codigo_pdv", aux);


				// A GUID shorter than 36 characters shows an error and nothing is saved.
				if(edtGuid.getText().length() < 36) {
					exibiMsgErro(new UserException("GUID deve possuir no minimo 36 caracteres"));
					return;
				}
				cfg.setProperty("guid_pdv", edtGuid.getText().toString());

				aux = edtServidor.getText().toString().replace("http://", "");
				if (!aux.trim().isEmpty()) {
					cfg.setProperty("servidor", edtServidor.getText().toString());
				}

				PdvFabrica.getInstance().atualizaConfigLocal(cfg);

				if(PdvFabricaImpl.isConfigurado()) {
					configuracaoInicial.setVisible(false);
					// iniciaApp sleeps about nine seconds and does network work, so it runs on a
					// new thread to keep the event dispatch thread free.
					new Thread(() -> init(true)).start();
				}
			}

		});

		JButton btnCarga = new JButton();
		btnCarga.setText("Efetuar Cargar");
		btnCarga.setBounds(configuracaoInicial.getWidth() / 2 - 104, btnGravar.getY() + 41, 208, 33);
		// The spinner is scaled to 33x33 to match the button height.
		ImageIcon loading = new ImageIcon(new ImageIcon(ClassLoader.getSystemResource("load2.gif")).getImage().getScaledInstance(33, 33, Image.SCALE_DEFAULT));
		// The click shows the spinner and disables Gravar and Cancelar, then runs the load off the
		// event thread; errors and the final re-enable are posted back with invokeLater.
		btnCarga.addActionListener((evento) -> {
			btnCarga.setIcon(loading);
			btnGravar.setEnabled(false);
			btnCancelar.setEnabled(false);

			new Thread(() -> {
				// A non-empty server is saved before the load so the sync call can use it; the
				// table load is keyed by the GUID typed in the form, even if it was never saved.
				if (!edtServidor.getText().toString().trim().replace("http://", "").isEmpty()) {
					String aux = edtServidor.getText().toString().replace("http://", "");
					if (!aux.trim().isEmpty()) {
						Properties cfg = new Properties();
						cfg.setProperty("servidor", edtServidor.getText().toString());

						PdvFabrica.getInstance().atualizaConfigLocal(cfg);
					}


					try {
						DaldanorSincronizacao.getInstance().sincCargaTabela(edtGuid.getText().toString(), null);
					} catch(Exception e) {
						SwingUtilities.invokeLater(() -> exibiMsgErro(e));
					}

				} else {
					SwingUtilities.invokeLater(() -> exibiMsgErro(new UserException("Endereço do servidor não informado")));
				}

				SwingUtilities.invokeLater(() -> {
					btnCarga.setIcon(null);
					btnGravar.setEnabled(true);
					btnCancelar.setEnabled(true);
				});
			}).start();

		});
		configuracaoInicial.add(btnCarga);

		panel.add(lbCodigoLoja);
		panel.add(edtCodigoLoja);
		panel.add(lbCodigoPdv);
		panel.add(edtCodigoPdv);
		panel.add(lbGuid);
		panel.add(edtGuid);
		panel.add(lbServidor);
		panel.add(edtServidor);
		panel.add(btnCancelar);
		panel.add(btnGravar);
		configuracaoInicial.add(panel);
		configuracaoInicial.repaint();
		configuracaoInicial.validate();
		btnCarga.validate();
		btnCarga.repaint();
	}

	private static int exibiMsgErro(Exception erro) {
		erro.printStackTrace();
		DaldanorLogger.error("Erro na inicialização da aplicação", erro);
		// The message goes into a read-only, word-wrapped text area inside a 400x200 scroll pane
		// so long messages stay readable.
		final JTextArea detail = new JTextArea("Erro na inicialização da aplicação: \n" + erro.getMessage());
		final JScrollPane scroll = new JScrollPane(detail);
		scroll.setPreferredSize(new Dimension(400, 200));
		detail.setLineWrap(true);
		detail.setWrapStyleWord(true);
		detail.setEditable(false);
		// With an options array, the type 0 is ignored and message type 0 is ERROR_MESSAGE; the
		// result is the chosen option index, or -1 if the dialog is closed.
		return JOptionPane.showOptionDialog(null, scroll, "Daldanor Pdv - Erro", 0, 0, null, new String[] { "OK" }, 0);
	}

	private static void iniciaTelaInicializacao() {
		telaInicial = new JFrame();


		int height = Toolkit.getDefaultToolkit().getScreenSize().height;
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;
		telaInicial.setBounds(0, 0, width, height);
		telaInicial.setExtendedState(JFrame.MAXIMIZED_BOTH);
		telaInicial.setUndecorated(true);

		telaInicial.setVisible(true);
		telaInicial.setLocationRelativeTo(null);
		telaInicial.setResizable(false);

		telaInicial.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		content = new JPanel(new BorderLayout(0, 0));

		// With no layout manager, the BorderLayout passed above and the CENTER constraint below
		// have no effect, and each child keeps the bounds set on it.
		content.setLayout(null); // using no layout managers

		Icon iconWait = new ImageIcon(new ImageIcon(ClassLoader.getSystemResource("wait.gif")).getImage().getScaledInstance(450, 250, Image.SCALE_DEFAULT));
		labelWait = new JLabel(iconWait);
		// The 450x250 wait image is placed a little left of and above the screen centre, and every
		// information label is stacked at 20-pixel steps under it.
		labelWait.setBounds(width/2-250,height/2-145, 450, 250);
		content.add(labelWait, BorderLayout.CENTER);

		PdvDaldanor.ConfigLocal.Retorno config = PdvFabrica.getInstance().carregaConfigLocal();

		JLabel lbServidor = new JLabel("Endereço Daldanor Pdv Server: " + config.getServidor(),JLabel.LEFT);
		lbServidor.setBounds(labelWait.getX() + 10,labelWait.getY() + labelWait.getHeight() + 10, 450, 20);
		content.add(lbServidor);

		JLabel lbGuid = new JLabel("Identificação Pdv: " + config.getGuidPdv(), JLabel.LEFT);
		lbGuid.setBounds(labelWait.getX() + 10, lbServidor.getY() + 20, 450, 20);
		content.add(lbGuid);

		// Codes are zero-padded, so store 12 and PDV 5 show as "Código Loja: 0012 - Código Pdv:
		// 005".
		JLabel lblojaPdv = new JLabel(String.format("Código Loja: %s - Código Pdv: %s",String.format("%04d", config.getCodigoLoja()), String.format("%03d", config.getCodigoPdv())), JLabel.LEFT);
		lblojaPdv.setBounds(labelWait.getX() + 10, lbGuid.getY() + 20, 450, 20);
		content.add(lblojaPdv);

		JLabel lbDispositivos = new JLabel("Inicializando Dispositivos:");
		lbDispositivos.setBounds(labelWait.getX() + 10, lblojaPdv.getY() + 20, 450, 20);
		content.add(lbDispositivos);

		telaInicial.add(content);
		telaInicial.revalidate();
	}

	/**
	 * Every existing child moves up 15 pixels, and the new row goes 20 pixels below the new y of
	 * the last child in list order; with the last child at 600, it moves to 585 and the row is
	 * placed at 605.
	 */
	public static void criaItemInicializacao(String compName, String texto) {
		if (content==null) {
			return;
		}
		int lastHeight = 0;
		for (Component comp : content.getComponents()) {
			comp.setBounds(comp.getX(), comp.getY()-15, comp.getWidth(), comp.getHeight());
			comp.invalidate();
			lastHeight = comp.getY();
		}
		// The text label and the spinner label share the same 450-pixel strip, and TRAILING
		// alignment puts the spinner at its right end.
		JLabel label = new JLabel(texto, JLabel.LEFT);
		label.setName(compName);
		label.setBounds(labelWait.getX() + 10, lastHeight + 20, 450, 20);
		content.add(label);

		ImageIcon loading = new ImageIcon(new ImageIcon(ClassLoader.getSystemResource("load2.gif")).getImage().getScaledInstance(30, 30, Image.SCALE_DEFAULT));
		JLabel label1 = new JLabel(loading, JLabel.TRAILING);
		// The "load" suffix is the name alteraItemInicializacao searches for to swap the spinner.
		label1.setName(compName+"load");
		label1.setBounds(labelWait.getX() + 10, lastHeight + 20, 450, 20);
		content.add(label1);

		telaInicial.repaint();
	}

	/**
	 * Altera a imagem do indicador de carga para Ok ou Erro
	 * @param compName
	 * @param erro
	 */
	public static void alteraItemInicializacao(String compName, boolean erro) {
		// Only the first child named compName+"load" is changed; with no match, nothing happens.
		if (content==null) {
			return;
		}

		ImageIcon error = new ImageIcon(new ImageIcon(ClassLoader.getSystemResource("error.jpg")).getImage().getScaledInstance(45, 30, Image.SCALE_DEFAULT));
		ImageIcon check = new ImageIcon(new ImageIcon(ClassLoader.getSystemResource("checkedcolor.png")).getImage().getScaledInstance(25, 30, Image.SCALE_DEFAULT));

		for (Component comp : content.getComponents()) {
			if (comp.getName()!=null && comp.getName().equals(compName+"load")) {
				if (erro) {
					// The error icon is drawn 10 pixels further right than the check mark.
					comp.setBounds(comp.getX()+10, comp.getY(), comp.getWidth(), comp.getHeight());
					((JLabel)comp).setIcon(error);
				} else {
					((JLabel)comp).setIcon(check);
				}
				comp.invalidate();
				comp.repaint();
				break;
			}
		}
	}

	// Verifica e atualiza o DaldanorPdv.jar
	private static boolean atualizaPdv() {
		// Returns true only when a download larger than 10,000,000 bytes replaced the jar; every
		// exception is logged as a warning and returns false, so a failed update never stops
		// startup.
		PdvDaldanor.ConfigLocal.Retorno cfg = PdvFabrica.getInstance().carregaConfigLocal();

		String baseUrl = cfg.getServidor() + "/DaldanorPdvServer/atualiza/";
		try {

			// Se está na tela de venda não pode atualizar
			PdvLocalDao pdvLocalDao = Dao.getDaoMov(PdvLocalDao.class);
			List<PdvLocal> lista = pdvLocalDao.list();
			// Only the first PdvLocal row is checked; a positive active-sale id skips the update.
			if (lista.size()>0) {
				PdvLocal pl = lista.get(0);
				if (pl.getVendaAtivaId()>0) {
					return false;
				}
			}

			// A timestamp of 0 from the server means there is nothing to update.
			long ts = buscaTimestamp(baseUrl);
			if (ts==0) return false; // Não tinha nada para atualizar

			File arq = new File("DaldanorPdv.jar");
			// buscaAtualiza sets the replaced jar's modification time to this timestamp, so a
			// later start with the same server value finds it equal and skips the download.
			if (arq.lastModified()==ts) return false; // Opa! já está atualizado

			try {
				criaItemInicializacao("atualiza", "Atualizando PDV...");
				boolean ret = buscaAtualiza(baseUrl, ts);
				alteraItemInicializacao("atualiza", false);
				return ret;
			} catch (Exception e) {
				alteraItemInicializacao("atualiza", true);
				throw e;
			}

		} catch (Exception e) {
			DaldanorLogger.warn("Falha tentando atualizar o PDV", e);
			return false;
		}

	}

	/**
	 * Only a connect timeout is set, not a read timeout. All response lines are joined without
	 * separators before parsing, so a body of "123" then "456" gives 123456, and a non-numeric
	 * body throws NumberFormatException, which atualizaPdv catches.
	 */
	private static long buscaTimestamp(String baseUrl) throws IOException {
		URL url = new URL(baseUrl + "timestamp-desk");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");
		con.setConnectTimeout(30000); // 30s

		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
			String inputLine;
			StringBuffer content = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				content.append(inputLine);
			}
			return Long.parseLong(content.toString());
		}
	}

	private static boolean buscaAtualiza(String baseUrl, long timestamp) throws MalformedURLException, IOException {
		boolean windows = System.getProperty("os.name").toLowerCase().contains("windows");

		String url = baseUrl + "baixa-pdv-desk";

		// On Windows the download goes to DaldanorPdv.jar.win, and the running DaldanorPdv.jar is
		// not touched.
		String pdv = windows ? "DaldanorPdv.jar.win" : "DaldanorPdv.jar";
		String tmp = "DaldanorPdv.jar.tmp";
		String bkp = "DaldanorPdv.jar.bkp";
		int written = 0;

		try (BufferedInputStream in = new BufferedInputStream(new URL(url).openStream());
			FileOutputStream fileOutputStream = new FileOutputStream(tmp)) {
			byte dataBuffer[] = new byte[4096];
			int bytesRead;
			// Each read asks for at most 1024 bytes, so only the first quarter of the 4096-byte
			// buffer is ever used.
			while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
				fileOutputStream.write(dataBuffer, 0, bytesRead);
				written += bytesRead;
			}
		}

		// Only a download above 10,000,000 bytes is installed. On Windows the target is deleted
		// first; elsewhere the old backup is dropped and the current jar becomes the backup. A
		// smaller download leaves the .tmp file and returns false.
		if (written>10000000) {
			if (windows) {
				FileUtil.delete(pdv);
			} else {
				FileUtil.delete(bkp);
				FileUtil.move(pdv, bkp);
			}
			FileUtil.move(tmp, pdv);

			File file = new File(pdv);
			file.setLastModified(timestamp);
			return true;
		}
		return false;
	}

}
