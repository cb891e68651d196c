/*
 * Base class for receipt layouts that prints the store header and the footer and builds padded
 * text lines. Subclasses set daldanorImpressao and the two per-line character counts before
 * calling these helpers, because every method writes through daldanorImpressao. isImpressao80mm()
 * switches between a left-aligned wide layout, where the header becomes one image when a logo
 * exists, and a centred narrow layout. The mode and area methods pass raw command bytes to
 * setComandoExtra.
 */
package daldanor.pdv.impressao;

import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.entidades.Loja;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Impressao {
    /**
     * Receives all printed text, images and commands; no method here checks it for null, so it
     * must be set first.
     */
    protected DaldanorImpressao daldanorImpressao;
    protected DispositivoImpressao dispositivoImpressao;
    
    /**
     * Characters per line for FONTE1 and FONTE2; the padding helpers fill lines to these widths,
     * so the values must match the paper in use.
     */
    protected int qtdeCaracterFonte1;
    protected int qtdeCaracterFonte2;
    
    
    /**
     * Empty by default; subclasses override it to print a title.
     */
    protected void imprimeTitulo() {}
    
    /**
     * T is the image type of the DaldanorImpressaoImagem obtained from daldanorImpressao; the
     * images built here are only handed back to that same pair of objects.
     */
    protected <T> void imprimeCabecalho(Loja loja) {
        DaldanorImpressaoImagem<T> impressaoImagem = daldanorImpressao.getImpressaoImagem();

        boolean imprimeLogotipo = loja.getLogotipo() != null;
        // The whole header becomes a single image only on 80 mm paper with a logo; otherwise the
        // header is printed as text, with any logo printed as a separate image.
        boolean imprimeCabecalhoComoImagem = daldanorImpressao.isImpressao80mm() && imprimeLogotipo;

        String nomeFantasia = loja.getNomeFantasia();
        String logradouro = Utils.nvl(loja.getLogradouro(), "");
        String numero = Utils.nvl(loja.getNumero(), "");
        String bairro = Utils.nvl(loja.getBairro(), "");
        String municipio = Utils.nvl(loja.getMunicipio(), "");
        String uf = Utils.nvl(loja.getUf(), "").toString();

        // Uses the part after the first comma of the stored logo, e.g. "x,y" gives "y"; a value
        // without a comma throws ArrayIndexOutOfBoundsException.
        String logotipo = imprimeLogotipo ? loja.getLogotipo().split(",")[1] : null;
        
        if (imprimeCabecalhoComoImagem) {
            List<DaldanorImpressaoImagem.ParametrosTexto> informacoes = new ArrayList<>();

            // Adds only the non-empty parts, with ", ", ". " or " - " before each; e.g. "Rua A",
            // "10", "", "X", "SP" gives "Rua A, 10. X - SP".
            String endereco = logradouro;
            endereco += numero.isEmpty() ? "" : ", " + numero;
            endereco += bairro.isEmpty() ? "" : ", " + bairro;
            endereco += municipio.isEmpty() ? "" : ". " + municipio;
            endereco += uf.isEmpty() ? "" : " - " + uf;

            informacoes.add(new DaldanorImpressaoImagem.ParametrosTexto(loja.getNomeFantasia(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, 0, 0));
            informacoes.add(new DaldanorImpressaoImagem.ParametrosTexto(endereco, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, 0, 8));

            // The bold name and the address are drawn into one text image, which is joined beside
            // the resized logo with an 8 gap and printed as a single image.
            T cabecalho = impressaoImagem.geraImagemTextos(informacoes, 32, true);

            T logo = impressaoImagem.getImagemRedimencionada(logotipo, 350, 280);
            T imagemFinal = impressaoImagem.concatenaImagens(logo, cabecalho, DaldanorImpressaoImagem.Direcao.ESQUERDA, 8);
            daldanorImpressao.imprimeImagem(imagemFinal, 550, 180);
        } else {
            // Narrow paper or no logo: a logo, if present, is printed alone at 150 by 150 before
            // the text lines.
            if (imprimeLogotipo) {
                daldanorImpressao.imprimeImagem(impressaoImagem.getImagem(logotipo), 150, 150);
            }
        }
        
        // The text header is printed only when no header image was printed: the name, then the
        // address split into street plus number and district, city and state, then a blank line.
        if (!imprimeCabecalhoComoImagem) {
            daldanorImpressao.imprimeTexto(nomeFantasia, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, daldanorImpressao.isImpressao80mm() ?  DaldanorImpressao.Alinhamento.ESQUERDA : DaldanorImpressao.Alinhamento.CENTRO);
        
            ConfigFonte fonteLoja = new ConfigFonte(DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, daldanorImpressao.isImpressao80mm() ?  DaldanorImpressao.Alinhamento.ESQUERDA : DaldanorImpressao.Alinhamento.CENTRO);

            String endereco = logradouro;
            endereco += numero.isEmpty() ? "" : ", " + numero;
            imprimeTexto(endereco, fonteLoja);

            endereco = bairro;
            endereco += municipio.isEmpty() ? "" : ". " + municipio;
            endereco += uf.isEmpty() ? "" : " - " + uf;
            imprimeTexto(endereco, fonteLoja);

            daldanorImpressao.avancaLinha();
        }
        
        if (daldanorImpressao.isImpressao80mm()) {
            ConfigFonte fonteInfos = new ConfigFonte(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            
            String infoCNPJ = "CNPJ: " + FormattersUtils.CNPJ.format(loja.getCnpj());
            String infoIE = "IE: " + loja.getIe();
            // On 80 mm paper a missing IM prints a fixed placeholder, whereas the narrow branch
            // below skips the IM line.
            String infoIM = "IM: " + (loja.getIm() == null ? "0000.000.000.000" : loja.getIm());

            // At 56 characters or fewer, the three fields plus two separating spaces must fit on
            // one line; e.g. width 48 with lengths 24, 14 and 20 needs 60, so CNPJ and IE go on
            // one line and IM goes alone on the next.
            if (qtdeCaracterFonte2 <= 56) {
                if (qtdeCaracterFonte2 < (infoCNPJ + infoIE + infoIM).length() + 2) {
                    imprimeTexto(infoCNPJ + " " + infoIE, fonteInfos);
                    infoCNPJ = "";
                    infoIE = "";
                }

                // After the split both strings hold the same empty literal, so the reference
                // comparison prints IM alone; otherwise CNPJ and IE sit on the left and IM is
                // right-aligned on the same line.
                imprimeTexto(infoCNPJ == "" && infoIE == "" ?  infoIM : formataTextoImpressoFonte2(infoCNPJ + " " + infoIE, infoIM), fonteInfos);
                
            } else {
                // Wider lines always fit all three fields on one right-aligned line.
                imprimeTexto(formataTextoImpressoFonte2(infoCNPJ + " " + infoIE, infoIM), fonteInfos);
            }
            
        } else {
            ConfigFonte fonteInfos = new ConfigFonte(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
            String infoCNPJ = "CNPJ: " + FormattersUtils.CNPJ.format(loja.getCnpj());
            imprimeTexto(infoCNPJ, fonteInfos);
            String infoIE = "IE: " + loja.getIe();
            imprimeTexto(infoIE, fonteInfos);

            if (!StringUtil.nullOrEmpty(loja.getIm())) {
                String infoIM = "IM: " + loja.getIm();
                imprimeTexto(infoIM, fonteInfos);
            }
        }

        // The separator closes the header section for both layouts.
        daldanorImpressao.imprimeLinhaSeparadorSecao(DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
	}
    
    /**
     * Sale receipts use the sale's timestamp and operator, while the PdvLocal overload uses the
     * current time and the active operator.
     */
    protected void imprimeRodaPe(Venda venda) {
        Pdv pdv = venda.getPdv();
        
        imprimeRodaPe(venda.getDataHora(), pdv.getLoja().getCodigo(), pdv.getCodigo(), venda.getOperador());
    }
    
    protected void imprimeRodaPe(PdvLocal pdvLocal) {
        Pdv pdv = pdvLocal.getPdv();
        
        imprimeRodaPe(new Date(), pdv.getLoja().getCodigo(), pdv.getCodigo(), pdvLocal.getOperadorAtivo());
    }
    
    /**
     * The store code is zero-padded to 4 digits and the PDV code to 3, e.g. 7 and 2 give "LJ: 0007
     * ECF: 002". Narrow paper puts the date on its own line, and the operator line is printed only
     * when usuario is non-null.
     */
    private void imprimeRodaPe(Date dataHora, int codigoLoja,int codigoPdv, Usuario usuario) {
        ConfigFonte rodape = new ConfigFonte(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        if (!daldanorImpressao.isImpressao80mm()) {
            imprimeTexto("LJ: " + String.format("%04d", codigoLoja) + " ECF: "  + String.format("%03d", codigoPdv), rodape);
            imprimeTexto("Data " + DateUtils.dateTimeCompleteToStr(dataHora), rodape);
        
        } else {
            imprimeTexto("LJ: " + String.format("%04d", codigoLoja) + " ECF: "  + String.format("%03d", codigoPdv) + " Data " + DateUtils.dateTimeCompleteToStr(dataHora), rodape);
        }

        if (usuario != null) {
            imprimeTexto("Oper(a): " + usuario.getCodigo() + " - " + usuario.getNome(), rodape);
        }

        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }

    /*********** Fontes **************/
    protected class ConfigFonte {
        private DaldanorImpressao.Fonte fonte; 
        private DaldanorImpressao.Estilo estilo; 
        private DaldanorImpressao.Tamanho tamanho; 
        private DaldanorImpressao.Alinhamento alinhamento;

        public ConfigFonte(DaldanorImpressao.Fonte fonte, DaldanorImpressao.Estilo estilo, DaldanorImpressao.Tamanho tamanho, DaldanorImpressao.Alinhamento alinhamento) {
            this.fonte = fonte;
            this.estilo = estilo;
            this.tamanho = tamanho;
            this.alinhamento = alinhamento;
        }

        public DaldanorImpressao.Fonte getFonte() {
            return fonte;
        }

        public DaldanorImpressao.Estilo getEstilo() {
            return estilo;
        }

        public DaldanorImpressao.Tamanho getTamanho() {
            return tamanho;
        }

        public DaldanorImpressao.Alinhamento getAlinhamento() {
            return alinhamento;
        }
         
    }
    
    protected void imprimeTexto(String texto, ConfigFonte fonte) {
        daldanorImpressao.imprimeTexto(texto, fonte.getFonte(), fonte.getEstilo(), fonte.getTamanho(), fonte.getAlinhamento());
    }
    
    /*********** Fim Fontes **********/
    
    protected void defineModoPagina() {
       daldanorImpressao.setComandoExtra(new byte[] { 0x1B, 0x4C });
    }
     
    protected void retornaModoImpressao() {
       daldanorImpressao.setComandoExtra(new byte[] { 0x1B, 0x0C, 0x1B, 0x53 });
    }
     
    /**
     * Each of the four values is sent as two bytes, low byte first, after the two command bytes,
     * giving 10 bytes. Only the low 16 bits survive: 600 (0x0258) becomes 0x58, 0x02, and 70000
     * wraps to 4464.
     */
    protected void defineAreaImpressao(int margemLateral, int margemTopo, int largura, int altura) {   
       byte[] setPrintArea  = new byte[] { 0x1B, 0x57 };
       byte[] parametros    = new byte[] {
           (byte)(margemLateral & 0xFF), (byte)((margemLateral >> 8) & 0xFF),
           (byte)(margemTopo & 0xFF), (byte)((margemTopo >> 8) & 0xFF),
           (byte)(largura & 0xFF), (byte)((largura >> 8) & 0xFF),
           (byte)(altura & 0xFF), (byte)((altura >> 8) & 0xFF)
       };
       daldanorImpressao.setComandoExtra(Util.joinArray(setPrintArea, parametros));        
    }
    
    
    /**
     * Concatena os parâmetros para formatar um texto a ser impresso.
     *
     * @param textoEsquerda
     * @param textoDireita
     * @return O texto formatado.
     */
     protected String formataTextoImpressoFonte1(String textoEsquerda, String textoDireita) {
        // qtdePreencher is the gap left when both texts share one FONTE1 line, e.g. width 48 with
        // "TOTAL" and "10,00" gives 38; that count is passed with the left text to
        // concatenaEspacoString before the right text is appended.
        int qtdePreencher = qtdeCaracterFonte1 - (textoEsquerda.length() + textoDireita.length());

        String textoEsquerdaFormtado = StringUtil.concatenaEspacoString(textoEsquerda, qtdePreencher, true);

        return textoEsquerdaFormtado + textoDireita;
    }
     /**
     * Concatena os parâmetros para formatar um texto a ser impresso.
     *
     * @param textoEsquerda
     * @param textoDireita
     * @return O texto formatado.
     */
    
     protected String formataTextoImpressoFonte2(String textoEsquerda, String textoDireita) {
        // Same computation as formataTextoImpressoFonte1, but measured against the FONTE2 width.
        int qtdePreencher = qtdeCaracterFonte2 - (textoEsquerda.length() + textoDireita.length());

        String textoEsquerdaFormtado = StringUtil.concatenaEspacoString(textoEsquerda, qtdePreencher, true);

        return textoEsquerdaFormtado + textoDireita;
    }
    
    /**
     * metodo cria um texto formatado com espaçamento entre os itens conforme o tamanho da bobina.
     *
     * @param texto1
     * @param texto2
     * @param texto3
     * @param qtdeCaracter Número de caracteres/linha possíveis. Varia conforme
     *                     o tamanho da bobina.
     * @return
     */
    protected String criaTextoEspacado(String texto1, String texto2, String texto3, int qtdeCaracter) {
        // Splits the free space between the two gaps, and an odd remainder gives the extra space
        // to the second gap. E.g. width 20 with "A", "BB" and "C" leaves 16, giving 8 and 8; with
        // 15 left the gaps are 7 and 8. When the texts overflow, the counts are negative and the
        // texts simply abut.
        int espacoRestante = qtdeCaracter - (texto1 + texto2 + texto3).length();
        String textoFinal = "";

        if (espacoRestante % 2 == 0) {
            String espaco = criaEspacoTexto(espacoRestante / 2);
            textoFinal = texto1 + espaco + texto2 + espaco + texto3;

        } else {
            int restoEspaco = espacoRestante - Math.floorDiv(espacoRestante, 2);

            textoFinal = texto1 + criaEspacoTexto(Math.floorDiv(espacoRestante, 2)) + texto2 + criaEspacoTexto(restoEspaco) + texto3;
        }

        return textoFinal;
    }
    
    /**
     * Método que cria a quantidade de espaços em branco num texto.
     *
     * @param qtdeEspacos Quantidade de espaços a ser criado.
     * @return O texto formatado com espços em branco.
     */
    private static String criaEspacoTexto(int qtdeEspacos) {
        // The loop does not run for zero or negative counts, so those give an empty string.
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < qtdeEspacos; i++) {
            builder.append(" ");
        }

        return builder.toString();
    }
        
}
