package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MetadataMovimento {

    /**
     * Both connections are static and set by parseDb before any helper runs. Every query helper
     * reads them, so calling a helper outside parseDb uses whatever connections were stored last,
     * or null.
     */
    private static DaldanorConnection connTemplate;
    private static DaldanorConnection connAtual;
    /**
     * Appended to by the two monta methods, one entry per table, and read by executaParce.
     */
    private static List<TableMetadata> camposTemplate = new ArrayList<>();
    private static List<TableMetadata> camposAtual = new ArrayList<>();
    private static int versaoTemplate;

    private static void parseDb(DaldanorConnection novaConnTemplate, DaldanorConnection novaConnAtual) {
        connTemplate = novaConnTemplate;
        connAtual = novaConnAtual;
        try {
            montaMetadataTemplate();
            montaMetadataAtual();
            executaParce();
            versaoTemplate = getVersaoApp();
            executaSqlDbAtual("pragma user_version = " + versaoTemplate + ';');
        } catch (Exception e) {
            DaldanorLogger.error(e);
            throw new ApplicationException("Problema ao atualizar o banco de movimento, não foi possível conectar no servidor para fazer o download dos templates, reiniciar o pdv!");
        }
    }

    private static int getVersaoApp() {
        // Concatenates the first three dot-separated parts, so "3.12.13.Loja.01" yields the string
        // "31213" and the int 31213. The remaining parts are ignored.
        String[] decodeVersao = "3.12.13.Loja.01".split("\\.");
        String versao = "";
        for (int i = 0; i <= 2; i++) {
            versao += decodeVersao[i];
        }
        return Integer.parseInt(versao);
    }

    /**
     * A version that cannot be computed counts as up to date, so no migration is attempted.
     */
    private static boolean comparaVersaoAtualizar(int versaoAtual) {
        try {
            return versaoAtual != getVersaoApp();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Entry point. It migrates only when versaoDbAtual differs from getVersaoApp. parseDb takes
     * the template connection first, so the two connections are passed in the reverse order of
     * this method's parameters.
     */
    public static void rodaMetadata(int versaoDbAtual, DaldanorConnection conn, DaldanorConnection connTemplate) {
        if (comparaVersaoAtualizar(versaoDbAtual)) {
            try {
                parseDb(connTemplate, conn);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ApplicationException(e);
            }
        }
    }

    private static void montaMetadataTemplate() throws SQLException {
        // Reads every table's name and CREATE statement from sqlite_master, then reads its columns
        // through getCampoTemplate on the same connection.
        try (DaldanorPreparedStatement pp = connTemplate.prepareStatement("SELECT * FROM sqlite_master WHERE type='table'");
             DaldanorResultSet rs = pp.executeQuery()) {
            while (rs.next()) {
                TableMetadata table = new TableMetadata();
                table.name = rs.getString("tbl_name");
                table.metadada = rs.getString("sql");
                table.campos.addAll(getCampoTemplate(table.name));
                camposTemplate.add(table);
            }
        }
    }

    private static void montaMetadataAtual() throws SQLException {
        // Mirrors montaMetadataTemplate but reads the current database, filling camposAtual
        // through getCampoAtual.
        try (DaldanorPreparedStatement pp = connAtual.prepareStatement("SELECT * FROM sqlite_master WHERE type='table'");
             DaldanorResultSet rs = pp.executeQuery()) {
            while (rs.next()) {
                TableMetadata table = new TableMetadata();
                table.name = rs.getString("tbl_name");
                table.metadada = rs.getString("sql");
                table.campos.addAll(getCampoAtual(table.name));
                camposAtual.add(table);
            }
        }
    }

    private static List<Tuple2<String, String>> getCampoTemplate(String tableName) throws SQLException {
        List<Tuple2<String, String>> retorno = new ArrayList<>();
        //Recupera os campos utilizando o Template como base
        String sqlCampos = "PRAGMA table_info('" + tableName + "');";
        try (DaldanorPreparedStatement ppColunsTemplate = connTemplate.prepareStatement(sqlCampos);
             DaldanorResultSet rsColunsTemplate = ppColunsTemplate.executeQuery()) {
            while (rsColunsTemplate.next()) {
                retorno.add(new Tuple2<>(rsColunsTemplate.getString("name"), rsColunsTemplate.getString("type")));
            }
        }
        return retorno;
    }

    private static List<Tuple2<String, String>> getCampoAtual(String tableName) throws SQLException {
        List<Tuple2<String, String>> retorno = new ArrayList<>();
        //Recupera os campos utilizando como base a instalação do POS
        String sqlCampos = "PRAGMA table_info('" + tableName + "');";
        try (DaldanorPreparedStatement ppColunsAtual = connAtual.prepareStatement(sqlCampos);
             DaldanorResultSet rsColunsAtual = ppColunsAtual.executeQuery()) {
            while (rsColunsAtual.next()) {
                retorno.add(new Tuple2<>(rsColunsAtual.getString("name"), rsColunsAtual.getString("type")));
            }
        }
        return retorno;
    }

    /**
     * For each template table, scans the current tables for a name equal by case-sensitive
     * comparison. A match with fewer current columns only adds the missing ones. Otherwise, only a
     * same-named column with a different declared type causes a rebuild. The labelled continue
     * makes sure each template table is handled once and skips the CREATE at the end of the loop.
     */
    private static void executaParce() throws SQLException {
        //Comparando os dados do template com os dados do producao;
        proximaTabela:
        for (TableMetadata template : camposTemplate) {
            for (TableMetadata atual : camposAtual) {
                //Verifica se a tabela atual já existe;
                if (!template.name.equals(atual.name)) {
                    continue;
                }
                //Verifica se o template possui mais campos que o producao;
                if (template.campos.size() > atual.campos.size()) {
                    criarCamposDbAtual(template, atual);
                    continue proximaTabela;
                }
                //Se ouver alguma alteração e necessario recriar a tabela;
                for (Tuple2<String, String> camposTemplate : template.campos) {
                    for (Tuple2<String, String> camposAtual : atual.campos) {
                        // A matching name and type ends the inner scan for this template column.
                        // Current columns with other names are passed over.
                        if (camposTemplate.a.equals(camposAtual.a) && camposTemplate.b.equals(camposAtual.b)) {
                            break;
                        } else if (camposTemplate.a.equals(camposAtual.a) && !camposTemplate.b.equals(camposAtual.b)) {
                            reconstruirTabela(template, template.metadada);
                            continue proximaTabela;
                        }
                    }
                }
                // Reached when no type conflict was found, so the table is left as it is.
                continue proximaTabela;
            }
            //Tabela inexistente no banco de movimento: cria o metadata do Template;
            executaSqlDbAtual(template.metadada);
        }
    }

    /**
     * Adds each template column whose name is absent from the current table, with one ALTER TABLE
     * per column using the template's declared type. With the earlier example this runs a single
     * ALTER TABLE ... add column valor.
     */
    private static void criarCamposDbAtual(TableMetadata template, TableMetadata atual) {
        proximoCampo:
        for (Tuple2<String, String> camposTemplate : template.campos) {
            //Verifica se esse campo template já existe no banco de movimento;
            for (Tuple2<String, String> camposAtual : atual.campos) {
                if (camposTemplate.a.equals(camposAtual.a)) {
                    continue proximoCampo;
                }
            }
            //Entra no código apenas se o campo não existe no campo atual;
            String comandoAlterTable = "ALTER TABLE " + template.name + " add column " + camposTemplate.a + " " + camposTemplate.b + ";";
            executaSqlDbAtual(comandoAlterTable);
        }
    }

    /**
     * The order is: rename the old table, create the new one from the template SQL, copy the
     * template's columns that the old table also has, then drop the old table. Columns that exist only in the old table are
     * not copied.
     */
    private static void reconstruirTabela(TableMetadata template, String metadataTemplate) throws SQLException {
        //Renomeia o nome antigo para o novo
        String temp = "ALTER TABLE " + template.name + " RENAME TO " + template.name + "_TMP;";
        // Renaming first frees the original name so the template CREATE statement can run. The old
        // rows stay in name_TMP until the copy.
        executaSqlDbAtual(temp);

        //Cria a tabela com o metadada do template;
        executaSqlDbAtual(metadataTemplate + ";");

        //Criar o comando INSERT;
        List<Tuple2<String, String>> camposAntigos = getCampoAtual(template.name + "_TMP");
        // Builds a comma-separated list of template columns that also exist in the old table,
        // compared case-insensitively. Example: template id, nome, valor and old id, nome give
        // "id, nome".
        String fields = "";
        for (Tuple2<String, String> item : template.campos) {
            boolean existe = false;
            for (Tuple2<String, String> antigo : camposAntigos) {
                if (antigo.a.equalsIgnoreCase(item.a)) {
                    existe = true;
                    break;
                }
            }
            if (!existe) {
                continue;
            }
            if (!StringUtil.nullOrEmpty(fields)) {
                fields += ", ";
            }
            fields += item.a;
        }
        //Move os dados do temporario para a tabela;
        fields = "INSERT INTO " + template.name + "(" + fields + ") Select " + fields + " from " + template.name + "_TMP;";
        // With that example this runs INSERT INTO t(id, nome) Select id, nome from t_TMP, so valor
        // gets its column default from the new definition.
        executaSqlDbAtual(fields);

        // The temporary table is dropped only after the copy statement has been issued.
        String comnado = "DROP TABLE " + template.name + "_TMP;";
        executaSqlDbAtual(comnado);
    }

    /**
     * Runs one statement on the current database. An SQLException is logged together with the
     * statement text and is not rethrown, so callers go on to their next step.
     */
    private static void executaSqlDbAtual(String command) {
        try (DaldanorPreparedStatement ppCommand = connAtual.prepareStatement(command)) {
            ppCommand.executeUpdate();
        } catch (SQLException e) {
            DaldanorLogger.error("Erro ao atualizar o metadata de movimento = " + command, e);
        }
    }

    /**
     * One table as read from sqlite_master: its name, its CREATE SQL, and its (name, type) column
     * pairs.
     */
    private static class TableMetadata {
        private String name;
        private String metadada;
        private List<Tuple2<String, String>> campos = new ArrayList<>();
    }

}
