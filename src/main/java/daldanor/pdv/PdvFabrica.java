/*
 * Abstract platform factory that the rest of the PDV reaches through one static instance.
 * Subclasses supply the database URL, ports, devices, TEF, connections, local configuration and
 * startup-screen callbacks. The constructor registers the first instance created and refuses any
 * second one. getArquivoDBMov picks the sales database file inside the connection URL directory by
 * the date encoded in its name.
 */
package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.DateUtils;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.portas.DaldanorPort;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

public abstract class PdvFabrica {
    private static PdvFabrica instance;

    public static PdvFabrica getInstance() {
        return instance;
    }

    /**
     * Constructing a subclass is what makes getInstance return non-null. A second construction
     * throws ApplicationException instead of replacing the first.
     */
    public PdvFabrica() {
        if (instance == null)
            instance = this;
        else throw new ApplicationException("PdvFabrica já está inicializada");
    }

    public abstract String getConnectionUrl();

    public abstract DaldanorPort criaPorta(PdvDispositivo dispositivo);

    public abstract PdvDaldanor.ConfigLocal.Retorno carregaConfigLocal();

    public abstract void atualizaConfigLocal(Properties configuracoes);

    public abstract void solicitaDialogoConfiguracao();

    public abstract Dispositivo criaDispositivo(PdvDispositivo dispositivo);

    public abstract DaldanorTEF criarTEF(ConfigServico configServico);

    public abstract DaldanorConexao criarConexao();

    public abstract void shutDownDB();

    public abstract void initializeDB();

    public abstract void reOpenDB();

    public abstract void fechaTelaInicializacao();

    public abstract void criaItemInicializacao(String nomeDispositivo, String descricao);

    public abstract void alteraItemInicializacao(String nomeDispositivo, boolean erro);

    public abstract void fimIniciaDispositivos();

    public abstract DaldanorImpressaoImagem<?> getImpressaoImagem();

    /**
     * The result is getConnectionUrl() with a file name appended directly, with no separator added
     * between them.
     */
    public String getArquivoDBMov() {
        Date ultimoArq = null;
        String ultimoNomeArq = null;
        String nomeArq;
        File arqs = new File(getConnectionUrl());
        // File.list returns null when the path is not a readable directory, and then a new name is
        // built below.
        String[] listaArquivosMov = arqs.list();
        if (listaArquivosMov != null) {
            for (String item : listaArquivosMov) {
                // Only names longer than 9 characters that end in .db are considered. Characters
                // 0-1, 2-3 and 4-7 are joined with slashes before parsing, so a name shaped
                // DDMMYYYYMov.db is read as DD/MM/YYYY.
                if (item.length() > 9 && item.substring(item.length() - 3, item.length()).equals(".db")) {
                    try {
                        Date valida = DateUtils.parseDate(item.substring(0, 2) + "/" + item.substring(2, 4) + "/" + item.substring(4, 8));
                        if (ultimoArq == null) {
                            ultimoArq = valida;
                            ultimoNomeArq = item;
                        }
                        // Keeps the latest date. On equal dates the file listed first stays, and
                        // names that fail to parse are skipped.
                        if (valida.after(ultimoArq)) {
                            ultimoArq = valida;
                            ultimoNomeArq = item;
                        }
                    } catch (ParseException e) {
                        continue;
                    }
                }
            }
        }
        if(ultimoArq == null){
            // When no dated file is found, today's date from DateUtils.dateToStr is used with its
            // slashes removed and Mov.db appended.
            nomeArq = DateUtils.dateToStr(new Date());
            nomeArq = nomeArq.replace("/", "");
            return getConnectionUrl() + nomeArq + "Mov.db";
        } else {
            return getConnectionUrl() + ultimoNomeArq;
        }
    }
}
