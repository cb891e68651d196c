/*
 * Builds default style trees as Gson objects for dialogs, selection lists, buttons, tables, field
 * labels, button panels and operation memory; DialogoBase, for example, merges its configuration
 * with the dialog tree. Each getter creates new objects on every call, which lets
 * getDaldanorDialogoLista and getDaldanorDialogoConsultaMercadoria extend a freshly built base
 * dialog in place. The adiciona helpers each write one named sub-object ("fundo", "fonte",
 * "espaco_interno", "borda") into the target, replacing any earlier value under that key. Colors
 * are hex strings or names such as "branco" and "secundaria", and several trees read
 * PropriedadeGlobal's primary color at call time.
 */
package daldanor.tela.propriedades;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.TiposUtl;
import daldanor.tela.DaldanorCor;
import daldanor.tela.TipoGradiente;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PropriedadeComponenteDefault {

    private static PropriedadeComponenteDefault instance;

    public static PropriedadeComponenteDefault getInstance() {
        if (instance == null) {
            instance = new PropriedadeComponenteDefault();
        }
        return instance;
    }

    // Padrão dialogos 
    public JsonObject getDaldanorDialogoBase() {
        // Assembles title, body and footer sub-trees plus a light border, white background and the
        // error and alert colors.
        JsonObject propDefault = new JsonObject();
        propDefault.add("titulo", getDaldanorDialogoBaseTitulo());
        propDefault.add("corpo", getDaldanorDialogoBaseCorpo());
        propDefault.add("rodape", getDaldanorDialogoBaseRodape());
        JsonObject borda = new JsonObject();
        borda.addProperty("cor", "#d6d6d6");
        borda.addProperty("largura", 1);
        adicionaFundo(propDefault, "branco");
        propDefault.add("borda", borda);
        propDefault.addProperty("cor_erro", "#ed4242");
        propDefault.addProperty("cor_alerta", "#ebc334");
        return propDefault;
    }

    public JsonObject getDaldanorDialogoBaseTitulo() {
        JsonObject propDefault = new JsonObject();
        // Padding arguments run topo, esquerda, baixo, direita: here 5, 10, 5, 5.
        adicionaEspacoInterno(propDefault, 5, 10, 5, 5);
        JsonObject fonte = new JsonObject();
        // If PropriedadeGlobal has not been configured this is null, and Gson stores it as JSON
        // null.
        fonte.addProperty("cor", PropriedadeGlobal.getInstance().getCorPrimaria());
        fonte.addProperty("tamanho", 40);
        propDefault.add("fonte", fonte);
        return propDefault;
    }

    public JsonObject getDaldanorDialogoBaseCorpo() {
        JsonObject propDefault = new JsonObject();
        propDefault.add("descricao", getDaldanorDialogoBaseCorpoDescricao());
        adicionaEspacoInterno(propDefault, 10, 10, 10, 10);
        return propDefault;
    }

    public JsonObject getDaldanorDialogoBaseCorpoDescricao() {
        JsonObject propDefault = new JsonObject();
        adicionaEspacoInterno(propDefault, 10, 10, 10, 10);
        adicionaFundo(propDefault, "#f2f2f2");
        // Passing null for tachada leaves that key out of "fonte" entirely.
        adicionaFonte(propDefault, "#525252", 45, null);
        JsonObject borda = new JsonObject();
        borda.addProperty("cor", "#dbdbdb");
        borda.addProperty("largura", 1);
        borda.addProperty("arredonda", 50);
        propDefault.add("borda", borda);
        return propDefault;
    }

    public JsonObject getDaldanorDialogoBaseRodape() {
        JsonObject propDefault = new JsonObject();
        // No top padding, so the buttons sit directly under the body.
        adicionaEspacoInterno(propDefault, 0, 10, 10, 10);
        propDefault.add("botoes", getDaldanorDialogoBaseRodapeBotoes());
        return propDefault;
    }

    public JsonObject getDaldanorDialogoBaseRodapeBotoes() {
        JsonObject propDefault = new JsonObject();
        propDefault.addProperty("altura", 50);
        JsonObject fonte = new JsonObject();
        fonte.addProperty("tamanho", 30);
        propDefault.add("fonte", fonte);
        adicionaFundo(propDefault, "secundaria");
        return propDefault;
    }

    public JsonObject getDaldanorDialogoLista() {
        JsonObject dialogo = getDaldanorDialogoBase();
        // Relies on getDaldanorDialogoBase always adding a "corpo" object; the list defaults go
        // inside it.
        JsonObject corpo = dialogo.get("corpo").getAsJsonObject();
        corpo.add("lista", getSelecaoLista());
        return dialogo;
    }

    public JsonObject getSelecaoLista() {
        JsonObject propDefault = new JsonObject();
        adicionaEspacoInterno(propDefault, 5, 10, 5, 10);
        // White border, width 2, rounding 10, and a shadow of size 0 and density 0.
        adicionaBorda(propDefault, "#ffffff", 2, 10, 0, 0);
        adicionaFonte(propDefault, "#2e2e2e", 25, null);
        // Nested overrides for the selected list entry: a "secundaria" border and background.
        propDefault.add("selecionado", getDaldanorDialogoSelecaoCorpoListaSelecao());
        return propDefault;
    }

    public JsonObject getDaldanorDialogoSelecaoCorpoListaSelecao() {
        JsonObject propDefault = new JsonObject();
        adicionaBorda(propDefault, "secundaria", 2, 10, 0, 0);
        adicionaFundo(propDefault, "secundaria");
        return propDefault;
    }

    public JsonObject getDaldanorDialogoConsultaMercadoria() {
        JsonObject propDefault = getDaldanorDialogoBase();
        propDefault.addProperty("altura", 600);
        propDefault.addProperty("largura", 900);
        JsonObject imagem = new JsonObject();
        imagem.addProperty("altura", 350);
        imagem.addProperty("largura", 350);
        // The image key comes from the enum constant's toString rather than a literal.
        propDefault.add(TipoPropriedades.IMAGEM.toString(), imagem);
        JsonObject corpo = propDefault.get("corpo").getAsJsonObject();
        JsonObject descricao = corpo.get("descricao").getAsJsonObject();
        // Combines the base description with the product-lookup variant and writes the result back
        // into the same corpo object.
        corpo.add("descricao", DaldanorGson.jsonMerge(descricao, getDaldanorDialogoConsultaMercadoriaCorpoDescricao()));
        return propDefault;
    }

    public JsonObject getDaldanorDialogoConsultaMercadoriaCorpoDescricao() {
        JsonObject propDefault = getDaldanorDialogoBaseCorpoDescricao();
        // adicionaFonte replaces the whole "fonte" object, so color "preto" and size 50 override
        // "#525252" and 45 from the base description.
        adicionaFonte(propDefault, "preto", 50, null);
        // Padding likewise becomes 0, 50, 0, 50 in place of 10 on every side.
        adicionaEspacoInterno(propDefault, 0, 50, 0, 50);
        propDefault.addProperty("alinhamento", "centro");
        return propDefault;
    }

    // Padrão botões
    public JsonObject getDaldanorBotao() {
        JsonObject propDefault = new JsonObject();
        JsonObject fonte = new JsonObject();
        fonte.addProperty("cor", DaldanorCor.BRANCO.getHexadecimal());
        propDefault.addProperty("altura", 50);
        propDefault.add("fonte", fonte);
        adicionaFundo(propDefault, PropriedadeGlobal.getInstance().getCorPrimaria());
        // Border color is null (stored as JSON null), width 0, rounding 50, with no shadow.
        adicionaBorda(propDefault, null, 0, 50, 0, 0);
        propDefault.addProperty("tipo_gradiente", TipoGradiente.NENHUM.getDescricao());
        return propDefault;
    }

    // Padrão tabela
    public JsonObject getDaldanorTabela() {
        JsonObject propDefault = new JsonObject();

        adicionaFundo(propDefault, DaldanorCor.BRANCO.getHexadecimal());
        // Header height 30; the header's own styling comes from getDaldanorTabelaCabecalho, which
        // this tree does not include.
        propDefault.addProperty("altura_cabecalho", 30);
        adicionaBorda(propDefault, "#cfcfcf", 1, 10, 0, 0);
        propDefault.add("linha", getDaldanorTabelaLinha());
        propDefault.add("cancelamento", getDaldanorTabelaCancelamentoItem());
        propDefault.add("selecao", getDaldanorTabelaSelecaoItem());
        // The "desconto" entry is filled with the promotion style, a green font.
        propDefault.add("desconto", getDaldanorTabelaPromocaoItem());
        propDefault.add("barra_rolagem", getDaldanorTabelaBarraRolagem());
        propDefault.add("rolagem_navegacao", getDaldanorTabelaRolagemNavegacao());
        // Boolean-like options in these trees are strings such as "sim" and "não", not JSON
        // booleans.
        propDefault.addProperty("exibe_rolagem", "sim");

        return propDefault;
    }

    /**
     * Background for the navigation area plus button defaults matching the dialog footer buttons:
     * height 50, font size 30, "secundaria" background.
     */
    private JsonElement getDaldanorTabelaRolagemNavegacao() {
        JsonObject propDefault = new JsonObject();
        adicionaFundo(propDefault, DaldanorCor.BRANCO.getHexadecimal());
        propDefault.add("botoes", getDaldanorTabelaRolagemNavegacaoBotoes());
        return propDefault;
    }

    private JsonElement getDaldanorTabelaRolagemNavegacaoBotoes() {
        JsonObject propDefault = new JsonObject();
        propDefault.addProperty("altura", 50);
        JsonObject fonte = new JsonObject();
        fonte.addProperty("tamanho", 30);
        propDefault.add("fonte", fonte);
        adicionaFundo(propDefault, "secundaria");
        return propDefault;
    }

    /**
     * Row height 30, with "vertical" set to "não" and "horizontal" set to "sim", over a light gray
     * background.
     */
    private JsonObject getDaldanorTabelaLinha() {
        JsonObject propDefault = new JsonObject();

        propDefault.addProperty("altura", 30);
        propDefault.addProperty("vertical", "não");
        propDefault.addProperty("horizontal", "sim");
        adicionaFundo(propDefault, "#e3e3e3");

        return propDefault;
    }

    public JsonObject getDaldanorTabelaCabecalho() {
        JsonObject propDefault = new JsonObject();

        propDefault.addProperty("alinhamento", "centro");
        JsonObject fonte = new JsonObject();
        fonte.addProperty("cor", DaldanorCor.BRANCO.getHexadecimal());
        fonte.addProperty("tamanho", 16);
        propDefault.add("fonte", fonte);
        adicionaFundo(propDefault, PropriedadeGlobal.getInstance().getCorPrimaria());

        return propDefault;
    }

    public JsonObject getDaldanorTabelaBarraRolagem() {
        JsonObject propDefault = new JsonObject();

        propDefault.addProperty("cor_barra", "#b3b3b3");
        adicionaFundo(propDefault, "#f7f7f7");

        JsonObject botaoTopo = new JsonObject();
        botaoTopo.addProperty("cor", PropriedadeGlobal.getInstance().getCorPrimaria());
        propDefault.add("botao_topo", botaoTopo);

        return propDefault;
    }

    public JsonObject getDaldanorTabelaCancelamentoItem() {
        JsonObject propDefault = new JsonObject();

        JsonObject fonte = new JsonObject();
        // Cancelled items get a red font with tachada set to "sim".
        fonte.addProperty("cor", "#ff305d");
        fonte.addProperty("tachada", "sim");
        propDefault.add("fonte", fonte);

        return propDefault;
    }

    private JsonElement getDaldanorTabelaSelecaoItem() {
        JsonObject propDefault = new JsonObject();

        adicionaFundo(propDefault, "secundaria");

        return propDefault;
    }

    public JsonObject getDaldanorTabelaPromocaoItem() {
        JsonObject propDefault = new JsonObject();
        // Only the color is set; size and tachada are omitted because both arguments are null.
        adicionaFonte(propDefault, "#09ab19", null, null);
        return propDefault;
    }

    // Padrão label campo
    public JsonObject getDaldanorLabelCampo() {
        JsonObject propDefault = new JsonObject();

        adicionaFundo(propDefault, DaldanorCor.BRANCO.getHexadecimal());
        adicionaEspacoInterno(propDefault, 0, 5, 0, 5);
        // Border width 1, rounding 20, shadow size 10 and density 0.
        adicionaBorda(propDefault, "#cfcfcf", 1, 20, 10, 0);

        return propDefault;
    }

    // Padrão painel botoeira
    public JsonObject getDaldanorPainelBotoeira() {
        JsonObject propDefault = new JsonObject();
        propDefault.addProperty("espaco_vertical", 10);
        propDefault.addProperty("espaco_horizontal", 10);
        return propDefault;
    }

    // Padrão memoria operação
    public JsonObject getDaldanorMemoriaOperacao() {
        JsonObject propDefault = new JsonObject();
        // Sets tachada explicitly to "nao", along with font color "preta" and size 20.
        adicionaFonte(propDefault, "preta", 20, "nao");
        return propDefault;
    }

    public void adicionaFundo(JsonObject propDefault, String cor) {
        JsonObject fundo = new JsonObject();
        fundo.addProperty("cor", cor);
        propDefault.add("fundo", fundo);
    }

    public void adicionaFonte(JsonObject propDefault, String cor, Integer tamanho, String tachada) {
        JsonObject fonte = new JsonObject();
        fonte.addProperty("cor", cor);
        // Null arguments are skipped, so those keys are absent from the result rather than present
        // as JSON null.
        if (tamanho != null) fonte.addProperty("tamanho", tamanho);
        if (tachada != null) fonte.addProperty("tachada", tachada);
        propDefault.add("fonte", fonte);
    }

    public void adicionaEspacoInterno(JsonObject propDefault, int topo, int esquerda, int baixo, int direita) {
        JsonObject espacoInterno = new JsonObject();
        espacoInterno.addProperty("topo", topo);
        espacoInterno.addProperty("esquerda", esquerda);
        espacoInterno.addProperty("baixo", baixo);
        espacoInterno.addProperty("direita", direita);
        propDefault.add("espaco_interno", espacoInterno);
    }

    /**
     * Chooses right or left text alignment from the value's shape and returns it as a new object.
     */
    public JsonObject getAlinhamentoValor(String valor) {
        JsonObject propDefault = new JsonObject();
        // Drops "." separators and turns "," into ".", so "1.234,56" becomes "1234.56" before the
        // TiposUtl.isNumeric test; a null valor throws NullPointerException here.
        valor = valor.replace(".", "").replace(",", ".");
        // Besides numeric text, anything containing "%" (for example "12%") and exactly "***" are
        // right-aligned; everything else, such as "ABC", goes left.
        if (TiposUtl.isNumeric(valor) || valor.contains("%") || valor.equals("***")) {
            propDefault.addProperty("alinhamento", "direita");
        } else {
            propDefault.addProperty("alinhamento", "esquerda");
        }
        return propDefault;
    }

    public void adicionaBorda(JsonObject propDefault, String cor, int largura, int arredondamento, int tamanhoSombra, int densidadeSombra) {
        JsonObject borda = new JsonObject();
        borda.addProperty("cor", cor);
        borda.addProperty("largura", largura);
        borda.addProperty("arredonda", arredondamento);
        JsonObject sombra = new JsonObject();
        sombra.addProperty("tamanho", tamanhoSombra);
        sombra.addProperty("densidade", densidadeSombra);
        // The shadow is nested inside "borda" rather than placed at the top level.
        borda.add("sombra", sombra);
        propDefault.add("borda", borda);
    }

}
