/*
 * Holds the point-of-sale settings as string properties from pdv.cfg in a directory that defaults
 * to the working directory, shared through one instance. getInstance() loads that file on first
 * use, creating an empty one if it can't be read; getInstance(DaldanorConfig) instead adopts or
 * merges a config built from a Properties object. Getters read one key with a default, setters
 * write it back as text, and nothing reaches disk until gravar runs. Invoice certificate, password
 * and state can be stored per CNPJ by suffixing the key, with the plain key as fallback.
 */
package daldanor.framework;

import daldanor.common.utils.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DaldanorConfig {
    /**
     * Set by whichever getInstance overload runs first; later calls return it.
     */
    private static DaldanorConfig instance;
    private Properties cfg;
    private File arquivo;
    private FileInputStream archCfg;
    /**
     * Read when the file path is built, so setDirPath must run before the first getInstance() to
     * move the file.
     */
    private static String dirPath = new File(System.getProperty("user.dir")).getAbsolutePath();

    public static DaldanorConfig getInstance() {
        if (instance == null) {
            instance = new DaldanorConfig();
        }
        return instance;
    }

    /**
     * On the first call the argument becomes the instance; if it has cnpjLJ, its certificate,
     * password and state are re-keyed under that CNPJ, e.g. cnpjLJ 1234 turns certificadoNf into
     * certificadoNf1234, and the plain keys and cnpjLJ are removed. Later calls add the argument's
     * three values under its CNPJ, keeping existing keys, so several stores share one instance.
     */
    public static DaldanorConfig getInstance(DaldanorConfig daldanorConfig) {
        if (instance == null) {
            instance = daldanorConfig;
            if (!StringUtil.nullOrEmpty(daldanorConfig.getCnpjLJ())) {
                instance.adicionaConfigsCnpj(daldanorConfig);
                instance.cfg.remove("cnpjLJ");
                instance.cfg.remove("certificadoNf");
                instance.cfg.remove("certificadoSenhaNf");
                instance.cfg.remove("estadoNf");
            }
        } else {
            instance.adicionaConfigsCnpj(daldanorConfig);
        }
        return instance;
    }

    /**
     * The suffix is cnpjLJ as stored, while the getters strip dots, slashes and dashes, so keys
     * only match when cnpjLJ holds digits only. Properties rejects null values, so a source config
     * missing any of the three keys makes setProperty throw NullPointerException.
     */
    private void adicionaConfigsCnpj(DaldanorConfig daldanorConfig) {
        String cnpj = daldanorConfig.getCnpjLJ();
        Properties cfgAd = daldanorConfig.cfg;
        cfg.setProperty("certificadoNf" + cnpj, cfgAd.getProperty("certificadoNf"));
        cfg.setProperty("certificadoSenhaNf" + cnpj, cfgAd.getProperty("certificadoSenhaNf"));
        cfg.setProperty("estadoNf" + cnpj, cfgAd.getProperty("estadoNf"));
    }

    private void criarArquivoConfiguracao() {
        arquivo = new File(dirPath + File.separator + "pdv.cfg");
    }

    /**
     * The stream is closed in finally even if parsing fails; cfg is replaced, not merged.
     */
    private void carregaProperties() throws IOException {
        archCfg = new FileInputStream(dirPath + File.separator + "pdv.cfg");
        cfg = new Properties();
        try {
            cfg.load(archCfg);
        } finally {
            archCfg.close();
        }
    }

    /**
     * If pdv.cfg can't be read, gravar creates an empty file and, as cfg is still null, loads it,
     * leaving an empty property set. If that fails too, the error is only printed and cfg stays
     * null.
     */
    private DaldanorConfig() {
        try {
            criarArquivoConfiguracao();
            carregaProperties();
        } catch (IOException e) {
            gravar();
            criarArquivoConfiguracao();
            e.printStackTrace();
        }
    }

    /**
     * arquivo is not set here; only the private constructor sets it, and gravar writes to it.
     */
    public DaldanorConfig(Properties cfg) {
        this.cfg = cfg;
    }

    /**
     * Overwrites pdv.cfg with all current properties, preceded by the comment and timestamp lines
     * Properties.store writes.
     */
    public void gravar() {
        try (OutputStream save = new FileOutputStream(arquivo)) {
            if (cfg != null) {
                cfg.store(save, "");
            } else {
                carregaProperties();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public String getPathDir() {
        return dirPath;
    }

    public static void setDirPath(String dirPath) {
        DaldanorConfig.dirPath = dirPath;
    }

    /**
     * Boolean.valueOf reads any text other than "true", in any case, as false.
     */
    public boolean isServicoSat() {
        return Boolean.valueOf(cfg.getProperty("servicoSat", "false"));
    }

    public void setServicoSat(boolean servicoSat) {
        cfg.setProperty("servicoSat", String.valueOf(servicoSat));
    }

    public boolean isServicoNf() {
        return Boolean.valueOf(cfg.getProperty("servicoNf", "false"));
    }

    public void setServicoNf(boolean servicoNf) {
        cfg.setProperty("servicoNf", String.valueOf(servicoNf));
    }

    public String getPortaSat() {
        return cfg.getProperty("portaSat", "9156");
    }

    public void setPortaSat(String portaSat) {
        cfg.setProperty("portaSat", portaSat);
    }

    public boolean isGeraLog() {
        return Boolean.valueOf(cfg.getProperty("geraLog", "false"));
    }

    public void setGeraLog(boolean geraLog) {
        cfg.setProperty("geraLog", String.valueOf(geraLog));
    }

    public String getCnpjLJ() {
        return cfg.getProperty("cnpjLJ");
    }

    public void setCnpjLJ(String cnpjLJ) {
        cfg.setProperty("cnpjLJ", cnpjLJ);
    }

    public String getIeLJ() {
        return cfg.getProperty("ieLJ");
    }

    public void setIeLJ(String ieLJ) {
        cfg.setProperty("ieLJ", ieLJ);
    }

    public String getImLJ() {
        return cfg.getProperty("imLJ");
    }

    public void setImLJ(String imLJ) {
        cfg.setProperty("imLJ", imLJ);
    }

    public String getCnpjSH() {
        return cfg.getProperty("cnpjSH");
    }

    public void setCnpjSH(String cnpjSH) {
        cfg.setProperty("cnpjSH", cnpjSH);
    }

    public String getSignAC() {
        return cfg.getProperty("signAC");
    }

    public void setSignAC(String signAC) {
        cfg.setProperty("signAC", signAC);
    }

    public String getVersaoSAT() {
        return cfg.getProperty("versaoSAT");
    }

    public void setVersaoSAT(String versaoSAT) {
        cfg.setProperty("versaoSAT", versaoSAT);
    }

    public String getCodigoAtivacao() {
        return cfg.getProperty("codigoAtivacao");
    }

    public void setCodigoAtivacao(String codigoAtivacao) {
        cfg.setProperty("codigoAtivacao", codigoAtivacao);
    }

    /**
     * Unlike the other flags, this defaults to true when the key is absent.
     */
    public boolean isConsultaUltimaSessao() {
        return Boolean.parseBoolean(cfg.getProperty("consultaUltimaSessao", "true"));
    }

    public void setConsultaUltimaSessao(boolean consultaUltimaSessao) {
        cfg.setProperty("consultaUltimaSessao", String.valueOf(consultaUltimaSessao));
    }

    public String getPortaNf() {
        return cfg.getProperty("portaNf", "9157");
    }

    public void setPortaNf(String portaNf) {
        cfg.setProperty("portaNf", portaNf);
    }

    /**
     * Absent or empty gives -1; text that isn't an integer throws NumberFormatException.
     */
    public int getTipoServicoNf() {
        return !StringUtil.nullOrEmpty(cfg.getProperty("tipoServicoNf")) ? Integer.parseInt(cfg.getProperty("tipoServicoNf")) : -1;
    }

    public void setTipoServicoNf(int tipoServicoNf) {
        cfg.setProperty("tipoServicoNf", String.valueOf(tipoServicoNf));
    }

    public int getAmbienteNf() {
        return !StringUtil.nullOrEmpty(cfg.getProperty("ambienteNf")) ? Integer.parseInt(cfg.getProperty("ambienteNf")) : -1;
    }

    public void setAmbienteNf(int ambienteNf) {
        cfg.setProperty("ambienteNf", String.valueOf(ambienteNf));
    }

    /**
     * Strips dots, slashes and dashes from cnpj, which must not be null: "1.2/3-4" looks up
     * certificadoNf1234, falling back to plain certificadoNf, then to an empty string, and the
     * result is trimmed.
     */
    public String getCaminhoCertificadoNf(String cnpj) {
        String caminhoCertificado = cfg.getProperty("certificadoNf" + cnpj.replace(".", "").replace("/", "").replace("-", ""));
        if (caminhoCertificado == null) {
            caminhoCertificado = cfg.getProperty("certificadoNf", "");
        }
        return caminhoCertificado.trim();
    }

    public void setCaminhoCertificadoNf(String certificadoNf) {
        cfg.setProperty("certificadoNf", certificadoNf);
    }

    public String getCertificadoSenhaNf(String cnpj) {
        String senhaCertificado = cfg.getProperty("certificadoSenhaNf" + cnpj.replace(".", "").replace("/", "").replace("-", ""));
        if (senhaCertificado == null) {
            senhaCertificado = cfg.getProperty("certificadoSenhaNf", "");
        }
        return senhaCertificado.trim();
    }

    public void setCertifiadoSenhaNf(String certificadoSenhaNf) {
        cfg.setProperty("certificadoSenhaNf", certificadoSenhaNf);
    }

    public String getEstadoNf(String cnpj) {
        String estadoNf = cfg.getProperty("estadoNf" + cnpj.replace(".", "").replace("/", "").replace("-", ""));
        if (estadoNf == null) {
            estadoNf = cfg.getProperty("estadoNf", "");
        }
        return estadoNf.trim();
    }

    public void setEstadoNf(String estadoNf) {
        cfg.setProperty("estadoNf", estadoNf);
    }

    public String getEnderecoServidor() {
        String enderecoServidor = cfg.getProperty("enderecoServidor", "");
        if (!StringUtil.nullOrEmpty(enderecoServidor)) {
            return "http://" + enderecoServidor.replaceAll("http://", "");
        }
        return "";
    }

    public void setEnderecoServidor(String enderecoServidor) {
        cfg.setProperty("enderecoServidor", enderecoServidor);
    }

    public String getSchemasNf() {
        return cfg.getProperty("schemasNf", "");
    }

    public void setSchemasNf(String schemasNf) {
        cfg.setProperty("schemasNf", schemasNf);
    }

    /**
     * Defaults to 5; non-numeric text throws NumberFormatException.
     */
    public int getConexoesSimultaneasNf() {
        return Integer.parseInt(cfg.getProperty("conexoesSimultaneasNf", "5"));
    }

    public String getDebugger() {
        return cfg.getProperty("debugger", "");
    }

    public boolean isPendenciaNfServidor() {
        return Boolean.parseBoolean(cfg.getProperty("pendenciaNfServidor", "false"));
    }

    /**
     * Groups invoice settings by what is left after removing the key prefix, so certificadoNf1234,
     * certificadoSenhaNf1234 and estadoNf1234 share the entry "1234" and the plain keys fall under
     * "".
     */
    public Map<String, JsonObject> getCertificadosNF() {

        Map<String, JsonObject> retorno = new HashMap<>();
        for (String item : cfg.stringPropertyNames()) {
            // "certificadosenhanf" does not contain "certificadonf", so password keys reach only
            // the second branch.
            if (item.toLowerCase().contains("certificadoNf".toLowerCase())) {
                String key = item.replace("certificadoNf", "");
                JsonObject conteudo = retorno.get(key);
                if (conteudo == null) {
                    conteudo = new JsonObject();
                }
                try {
                    JsonArray array = new JsonArray();
                    // The certificate file is embedded as a JSON array of signed byte values, -128
                    // to 127; an unreadable path leaves the entry without "certificado" but keeps
                    // its other members.
                    for (byte iten : Files.readAllBytes(Paths.get(cfg.getProperty(item).trim()))) {
                        array.add(iten);
                    }
                    conteudo.add("certificado", array);
                } catch (IOException e) {
                }
                retorno.put(key, conteudo);
            }
            if (item.toLowerCase().contains("certificadoSenhaNf".toLowerCase())) {
                String key = item.replace("certificadoSenhaNf", "");
                JsonObject conteudo = retorno.get(key);
                if (conteudo == null) {
                    conteudo = new JsonObject();
                }
                conteudo.addProperty("senha", cfg.getProperty(item).trim());
                retorno.put(key, conteudo);
            }
            if (item.toLowerCase().contains("estadoNf".toLowerCase())) {
                String key = item.replace("estadoNf", "");
                JsonObject conteudo = retorno.get(key);
                if (conteudo == null) {
                    conteudo = new JsonObject();
                }
                // Unlike the path and password, the state value is not trimmed.
                conteudo.addProperty("estado", cfg.getProperty(item));
                retorno.put(key, conteudo);
            }
        }
        return retorno;
    }
}
