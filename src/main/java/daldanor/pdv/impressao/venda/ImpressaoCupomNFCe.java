/*
 * Prints the middle and closing sections of an NFC-e consumer receipt by overriding hooks of
 * ImpressaoCupom. imprimeCorpo prints the header, a column heading, one or two lines per
 * non-cancelled item plus its adjustment lines, then totals, payments and change. imprimeQrCode
 * prints the access key, barcode, QR code and the consumer, number, series, emission and protocol
 * data. It reads isContigencia, which imprimeCorpo sets, so imprimeCorpo must run first.
 * Printer-model switches choose whether page-mode areas are defined around the QR code and its
 * information block.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.AmbienteEnum;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.BarcodeImprimirTexto;
import daldanor.pdv.impressao.DaldanorImpressao.BarcodeTipo;
import daldanor.pdv.impressao.DaldanorImpressao.Estilo;
import daldanor.pdv.impressao.DaldanorImpressao.Fonte;
import daldanor.pdv.impressao.DaldanorImpressao.Tamanho;
import daldanor.pdv.impressao.DaldanorImpressao.TamanhoQRCode;
import daldanor.service.ConfigService;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class ImpressaoCupomNFCe extends ImpressaoCupom {

    /**
     * Set by imprimeCorpo to true when the sale has an NFC-e record in AGUARDANDO_ENVIO.
     * imprimeQrCode reads it to print the contingency banner and to omit the authorization
     * protocol. It stays false until imprimeCorpo has run.
     */
    private boolean isContigencia;
    protected ConfigService configService = ConfigService.getInstance();

    @Override
    protected void imprimeCorpo() {

        String vAux = "";
        String vAuxValores = "";
        String textoImpresso = "";
        float valor = 0f;
        double vrTotalDescItens = 0D;
        double totalQtdeItens = 0D;
        boolean temFracionada = false;

        // Reads the price-table behaviour setting before configService is fetched again below.
        // When it equals 2, the unit price shown for an item with a mercadoria is getPrecoAtual(1)
        // instead of the item's display unit value.
        boolean utilizaDescItem = configService.asInt(Configs.GER_COMPORTAMENTO_TABELA_PRECO) == 2;

        configService = ConfigService.getInstance();

        // Contingency is decided only by whether a record awaiting sending exists, not by the
        // sale's current situation.
        VendaSATNFCe vendaSATNFCeAguardEnvio = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO);
        if (vendaSATNFCeAguardEnvio != null) {
            isContigencia = true;
        } else {
            isContigencia = false;
        }

        // For sales that are not cancelled-open, the environment comes from the tipoAmbiente of
        // the first SAT/NFC-e record, converted to a string. The banner prints only for
        // HOMOLOGACAO, so this path needs at least one record in that list.
        if (!venda.isCanceladoAberto()) {
            AmbienteEnum ambiente = AmbienteEnum.getAmiente(venda.getSatNFCe().get(0).getTipoAmbiente() + "");
            if (ambiente.equals(AmbienteEnum.HOMOLOGACAO)) {
                daldanorImpressao.imprimeTexto(" NOTA EMITIDA EM AMBIENTE DE " + ambiente.getDescricao().toUpperCase() + "",
                        Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
                daldanorImpressao.avancaLinha();
            }
        }

        // Printers that are not 80 mm, and 80 mm printers with fewer than 55 columns in font 2,
        // get the title split over two lines. Wider ones get it on a single line.
        if (!daldanorImpressao.isImpressao80mm()) {
            daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
            daldanorImpressao.imprimeTexto("Consumidor Eletrônica", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
        } else {
            if (qtdeCaracterFonte2 < 55) {
                daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA,
                        Alinhamento.CENTRO);
                daldanorImpressao.imprimeTexto("Consumidor Eletrônica", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
            } else {
                daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal Consumidor Eletrônica", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA,
                        Alinhamento.CENTRO);
            }
        }

        if (vendaCancelada) {
            daldanorImpressao.avancaLinha();
            daldanorImpressao.imprimeTexto("CANCELAMENTO", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
        }

        daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);

        // The column heading is skipped for cancelled or reduced prints. On 80 mm printers, 62 or
        // more columns get the spaced heading and 48 to 61 get the compact one. Narrower 80 mm
        // printers, and every other printer, get it split over two lines.
        if (!vendaCancelada && !impressaoReduzida) {
            if (daldanorImpressao.isImpressao80mm()) {
                if (qtdeCaracterFonte2 >= 62) {
                    daldanorImpressao.imprimeTexto("# | COD | DESC | QTD | UN | VL UN R$ | (VL TR R$) | VL ITEM R$", Fonte.FONTE2, Estilo.NORMAL,
                            Tamanho.NORMAL, Alinhamento.CENTRO);
                } else if (qtdeCaracterFonte2 >= 48) {
                    daldanorImpressao.imprimeTexto("#|COD|DESC|QTD|UN|VL UN R$|(VL TR R$)|VL ITEM R$", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL,
                            Alinhamento.CENTRO);
                } else {
                    daldanorImpressao.imprimeTexto("# | COD | DESC | QTD | UN | VL UN R$ | ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL,
                            Alinhamento.CENTRO);
                    daldanorImpressao.imprimeTexto("(VL TR R$) | VL ITEM R$", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                }
            } else {
                daldanorImpressao.imprimeTexto("# |COD| DESC | QTD |UN|VL UN R$|(VL TR", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL,
                        Alinhamento.CENTRO);
                daldanorImpressao.imprimeTexto("R$)| VL ITEM R$", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
            daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
        }

        // Counts only printed items, because it is incremented only in the non-reduced branch.
        // Cancelled items therefore leave no gap in the numbering.
        int numItem = 1;
        for (VendaItem item : venda.getItens()) {
            if (!item.isCancelado()) {
                // All three discount kinds are added up for every non-cancelled item, even in
                // reduced mode. The total feeds the Desconto R$ line later on.
                vrTotalDescItens += item.getDesconto() + item.getDescontoPedido() + item.getDescontoTabelaPreco();
                double qtde = item.getQtde();
                if (!venda.isCanceladoAberto()) {
                    // For cancelled-open sales the quantity total stays 0, which suppresses the
                    // Qtde total de itens line.
                    totalQtdeItens += qtde;
                }

                if (!impressaoReduzida) {
                    Mercadoria mercadoria = item.getMercadoria();
                    String descReduzida = mercadoria != null ? mercadoria.getDescricaoReduzida() : null;
                    String descMercadoria = mercadoria != null && descReduzida != null ? descReduzida.trim() : "Mercadoria excluída";
                    // %03d pads the sequence to three digits, so 7 becomes 007. Numbers above 999
                    // just print wider.
                    vAux = String.format("%03d", numItem).trim();

                    if (configService.asBoolean(Configs.GER_IMP_CODIGO_INTERNO_CUPOM) && mercadoria != null) {
                        // Left-pads the code with zeros to 13 characters: 13 zeros are prefixed,
                        // then as many leading characters as the code has are dropped. For
                        // example, 123 becomes the 16-character string 0000000000000123, and
                        // substring(3) leaves 0000000000123. A code longer than 13 characters
                        // keeps only its last 13.
                        vAux += " " + ("0000000000000" + mercadoria.getCodigoIntegracao().trim())
                                .substring(mercadoria.getCodigoIntegracao().trim().length()).trim();
                    } else {
                        vAux += " " + ("0000000000000" + item.getCodigoInformado().trim())
                                .substring(item.getCodigoInformado().trim().length()).trim();
                    }

                    vAux += " " + descMercadoria;

                    // Fractional goods use Utl.formataQtde, while whole goods are cast to int, so
                    // 2.0 prints as 2. Without a mercadoria the raw double prints, for example
                    // 2.0.
                    vAuxValores = " " + (mercadoria != null ? (mercadoria.isFracionada() ? Utl.formataQtde(qtde) : (int)qtde) : qtde);

                    // The approximate tax is the sum of the national, imported, state and
                    // municipal values. It is shown in parentheses with two decimals only when it
                    // is positive.
                    double vrAprox = item.getVrTribAproxNacionalFederal() + item.getVrTribAproxImportadosFederal() + item.getVrTribAproxEstadual()
                            + item.getVrTribAproxMunicipal();

                    vAuxValores += " " + (mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN");
                    double valorDescVisual;
                    if (utilizaDescItem && mercadoria != null) {
                        valorDescVisual = item.getMercadoria().getPrecoAtual(1);
                    } else {
                        valorDescVisual = item.getValorUnitarioDisplay();
                    }
                    vAuxValores += " " + formataValorNumerico(valorDescVisual);
                    vAuxValores += vrAprox > 0 ? " (" + String.format("%.2f", vrAprox) + ")" : "";
                    vAuxValores += " " + formataValorNumerico(item.getValorTotal());

                    // The description part is first cut to the line width. If description and
                    // values fit together, the gap is filled with spaces so the values end at the
                    // right margin. For example, with 48 columns, 30 description characters and 12
                    // value characters, 6 spaces are inserted.
                    vAux = vAux.length() > qtdeCaracterFonte2 ? vAux.substring(0, qtdeCaracterFonte2) : vAux;
                    if (vAux.length() + vAuxValores.length() <= qtdeCaracterFonte2) {
                        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (vAuxValores.length() + vAux.length()), true);
                        daldanorImpressao.imprimeTexto(vAux + vAuxValores, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

                    } else {
                        // When both parts do not fit, the description gets its own line. The
                        // values are rebuilt on a second line using nf instead of
                        // formataValorNumerico, with %Ns padding pushing the item total to the
                        // right edge.
                        daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

                        vAux = " " + (mercadoria != null ? (mercadoria.isFracionada() ? Utl.formataQtde(qtde) : ((int)qtde)) : qtde);
                        vAux += " " + (mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN");
                        vAux += (vrAprox > 0 ? " (" + String.format("%.2f", vrAprox) + ")" : "");
                        vAux += " " + nf.format(new BigDecimal(valorDescVisual));

                        vAuxValores = " " + nf.format(new BigDecimal(item.getValorTotal()));

                        vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "");
                        daldanorImpressao.imprimeTexto(vAux + vAuxValores, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, vAux.trim().equals("") ? Alinhamento.DIREITA : Alinhamento.ESQUERDA);
                    }
                    // getTotalDescontos is printed as one right-aligned negative line with two
                    // decimals. It also sets the inherited existeItemDesconto flag that later
                    // sections read.
                    double descontoTP = item.getTotalDescontos();
                    if (descontoTP > 0D) {
                        existeItemDesconto = true;
                        vAux = "desconto sobre o item";
                        vAuxValores = "- " + String.format("%.2f", descontoTP);
                        vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "") + vAuxValores;
                        daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                    // Item and order surcharges are printed combined on a single line whenever
                    // either of them is positive.
                    if (item.getAcrescimo() > 0D || item.getAcrescimoPedido() > 0D) {
                        vAux = "acréscimo sobre o item";
                        vAuxValores = "+ " + String.format("%.2f", item.getAcrescimo() + item.getAcrescimoPedido());
                        vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "") + vAuxValores;
                        daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                    // Prorated subtotal discounts and surcharges get separate lines, each laid out
                    // with the same right-aligned padding.
                    if (item.getDescontoSubTotal() > 0D) {
                        vAux = "rateio de desconto sobre subtotal";
                        vAuxValores = "- " + String.format("%.2f", item.getDescontoSubTotal());
                        vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "") + vAuxValores;
                        daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                    if (item.getAcrescimoSubTotal() > 0D) {
                        vAux = "rateio de acréscimo sobre subtotal";
                        vAuxValores = "+ " + String.format("%.2f", item.getAcrescimoSubTotal());
                        vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "") + vAuxValores;
                        daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                    // Fractional detection uses the unit of measure's flag, not
                    // mercadoria.isFracionada. It decides how the quantity total is formatted.
                    if (!temFracionada && (mercadoria != null && mercadoria.getUnidadeMedida().isFracionada())) {
                        temFracionada = true;
                    }

                    // Prints the De/Por promotion line right after the item's lines when
                    // applicable.
                    adicionaMensagemDePor(item, mercadoria);

                    numItem++;
                } else {
                    // Reduced prints output nothing per item and only update the flags. Here the
                    // discount flag looks at getDesconto alone, not at getTotalDescontos.
                    if (item.getDesconto() > 0) {
                        existeItemDesconto = true;
                    }
                    if (!temFracionada && item.getMercadoria() != null && item.getMercadoria().getUnidadeMedida().isFracionada()) {
                        temFracionada = true;
                    }
                }
            } else {
                // Cancelled items are never printed or totalled, but they set the inherited
                // existeItemCancelada flag.
                existeItemCancelada = true;
            }
        }

        daldanorImpressao.avancaLinha();
        // Without fractional units the total is the text before the decimal point of the double,
        // so 5.0 becomes 5. With fractional units, Utl.formataQtde formats it.
        if (totalQtdeItens > 0) {
            textoImpresso = formataTextoImpressoFonte2("Qtde total de itens",
                    temFracionada ? String.valueOf(Utl.formataQtde(totalQtdeItens)) : String.valueOf(totalQtdeItens).substring(0, String.valueOf(totalQtdeItens).indexOf(".")));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }

        // The printed gross total adds the inherited valorDescTotalTP to the sale's gross value
        // and converts the result to float.
        valor = new BigDecimal(venda.getValorBruto() + valorDescTotalTP).floatValue();

        textoImpresso = formataTextoImpressoFonte2("Total R$", " " + nf.format(valor));
        daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

        // The discount line combines the sale discount, the per-item discounts summed above and
        // valorDescTotalTP. It is printed only when the sum is positive and the sale is not
        // cancelled-open.
        valor = new BigDecimal(venda.getDesconto() + vrTotalDescItens + valorDescTotalTP).floatValue();

        if (valor > 0F && !venda.isCanceladoAberto()) {
            textoImpresso = formataTextoImpressoFonte2("Desconto R$", nf.format(new BigDecimal(valor)));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

        }

        if (!venda.isCanceladoAberto()) {
            textoImpresso = formataTextoImpressoFonte2("Valor a pagar R$", " " + nf.format(new BigDecimal(venda.getValorLiquido())));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }

        // The payment section runs for closed sales or any sale that is not cancelled-open. The
        // first loop keeps the last non-cancelled payment with a negative value in the inherited
        // finalizadoraTroco field.
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA) || !venda.isCanceladoAberto()) {
            for (FinalizadoraValor itemTroco : venda.getFinalizadoras()) {
                if (!(itemTroco.isCancelado()) && (itemTroco.getValorLiquido() < 0D)) {
                    finalizadoraTroco = itemTroco;
                }
            }

            // Every non-cancelled payment is printed with its description on the left and its
            // value on the right, negative values included.
            for (FinalizadoraValor item : venda.getFinalizadoras()) {
                if (!item.isCancelado()) {
                    vAux = item.getFinalizadora().getDescricao();
                    vAuxValores = " " + nf.format(new BigDecimal(item.getValorLiquido()));
                    vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "");
                    daldanorImpressao.imprimeTexto(vAux + vAuxValores, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                }
            }

            // The change line appears only when the sale's change value is positive.
            if (venda.getValorTroco() > 0) {
                vAux = "Troco R$";
                vAuxValores = " " + nf.format(new BigDecimal(venda.getValorTroco()));
                vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "");
                daldanorImpressao.imprimeTexto(vAux + vAuxValores, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }

        }
    }

    @Override
    protected void imprimeQrCode() {
        String vAux = "";
        // For cancelled-open sales this whole section is skipped, including retornaModoImpressao.
        if (!venda.isCanceladoAberto()) {
            daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);

            if (isContigencia) {
                daldanorImpressao.imprimeTexto("EMITIDA EM CONTINGÊNCIA", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);
            }

            if (venda.getSituacao() == VendaSituacao.CANCELADA) {
                daldanorImpressao.imprimeTexto("NFC-e CANCELADA", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);
            }

            daldanorImpressao.imprimeTexto("Consulta pela Chave de Acesso em: ", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);
            // The NFC-e record matching the sale's current situation supplies the query URL, the
            // QR signature and the authorization protocol below.
            VendaSATNFCe vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
            if (!StringUtil.nullOrEmpty(vendaSATNFCe.getUrlChave())) {
                daldanorImpressao.imprimeTexto(vendaSATNFCe.getUrlChave(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
            }

            // Removes the CFe, NFe and Canc markers so that only the key itself is left for
            // masking, the barcode and the split lines.
            String chave = venda.getChaveCFe(venda.getSituacao()).replace("CFe", "").replace("NFe", "").replace("Canc", "");
            String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);

            // The masked key is printed when it fits the line. Otherwise the raw key is printed as
            // eleven groups of four digits, five groups on the first line and six on the second,
            // which requires at least 44 characters.
            if (qtdeCaracterFonte2 >= chaveFormatada.length()) {
                daldanorImpressao.imprimeTexto(chaveFormatada, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
            } else {
                String chaveParcial = chave.substring(0, 4) + " " + chave.substring(4, 8) + " " + chave.substring(8, 12) + " "
                        + chave.substring(12, 16) + " " + chave.substring(16, 20);
                daldanorImpressao.imprimeTexto(chaveParcial, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);

                chaveParcial = chave.substring(20, 24) + " " + chave.substring(24, 28) + " " + chave.substring(28, 32) + " " + chave.substring(32, 36) + " "
                        + chave.substring(36, 40) + " " + chave.substring(40, 44);
                daldanorImpressao.imprimeTexto(chaveParcial, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);

            }
            // The barcode encodes the unmasked key and prints no human-readable text under it.
            daldanorImpressao.imprimeCodigoBarra(chave, Alinhamento.CENTRO, BarcodeImprimirTexto.SEMTEXTO, BarcodeTipo.TIPOC);

            String qrcode = "";
            // The QR content is the UTF-8 decoding of the stored signature bytes. If decoding
            // fails, the error is logged and an empty string is used, so the area and print steps
            // still run.
            try {
                qrcode = new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8").trim();
            } catch (Exception e) {
                DaldanorLogger.error(e);
            }

            // Order matters: the QR area is defined first, then the QR is printed, then the
            // information area is defined for the lines that follow.
            defineAreaQrCode(qrcode);
            imprimeQrCode(qrcode);
            defineAreaInformacoes(qrcode);

            // A missing or empty CPF/CNPJ prints NÃO IDENTIFICADO. Otherwise the document is
            // printed with its mask.
            vAux = venda.getCpfCnpj() != null && !venda.getCpfCnpj().equals("") ? venda.getCpfCnpj() : "";
            if (!vAux.equals("")) {
                vAux = FormattersUtils.getCpfCnpjfMask(vAux);
            } else {
                vAux = "NÃO IDENTIFICADO";
            }

            daldanorImpressao.imprimeTexto("Consumidor:", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
            daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
            // The name line is printed even when it is empty.
            vAux = (venda.getNome() != null && !venda.getNome().equals("")) ? venda.getNome() : "";
            daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            // The number is zero-padded to 9 digits, so 123 prints as 000000123. The series is the
            // PDV code padded to 3 digits.
            daldanorImpressao.imprimeTexto("NFC-e Nº: " + StringUtils.leftPad(venda.getnNF() + "", 9, "0"), Fonte.FONTE2, Estilo.NORMAL,
                    Tamanho.NORMAL, Alinhamento.ESQUERDA);
            daldanorImpressao.imprimeTexto("Série Nº: " + StringUtils.leftPad(venda.getPdv().getCodigo() + "", 3, "0"), Fonte.FONTE2, Estilo.NORMAL,
                    Tamanho.NORMAL, Alinhamento.ESQUERDA);

            vAux = DateUtils.dateTimeCompleteToStr(venda.getDataHora());
            daldanorImpressao.imprimeTexto("Emissão: " + vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

            // In contingency there is no authorization protocol, so both protocol lines are left
            // out.
            if (!isContigencia) {
                daldanorImpressao.imprimeTexto("Protocolo de autorização: ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                daldanorImpressao.imprimeTexto(vendaSATNFCe.getProtocoloRetornoSefaz(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }

            // Adds one extra line feed when the sale has no consumer name.
            if (StringUtil.nullOrEmpty(venda.getNome())) {
                daldanorImpressao.avancaLinha();
            }

            retornaModoImpressao();
        }
    }

    /**
     * Define Area QrCode
     * @param qrcode
     */
    private void defineAreaQrCode(String qrcode) {
        // GENERIC and GPRINTER print the QR inline with no preparation, and POSTECH_POSK210A only
        // feeds a line. Every other model enters page mode with an area at offset 8,8, 420 wide,
        // whose height comes from the QR content.
        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
        case GENERIC:
        case GPRINTER: break;
        case POSTECH_POSK210A: daldanorImpressao.avancaLinha();
            break;
        default:

            int alturaCalculadaAreaQrCode = getAlturaCalculadaAreaQrCode(qrcode);
            defineModoPagina();
            defineAreaImpressao(8, 8, 420, alturaCalculadaAreaQrCode);
            break;
        }
    }

    /**
     * Imprime Qr Code
     * @param qrcode
     */
    private void imprimeQrCode(String qrcode) {
        // The QR size is chosen from the content length. Only POSTECH_POSK210A feeds a line after
        // the QR.
        TamanhoQRCode tamanhoQrCodeModoPagina = getTamanhoQrCodeModoPagina(qrcode.length());
        daldanorImpressao.imprimeQRCode(qrcode, Alinhamento.CENTRO, tamanhoQrCodeModoPagina);

        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {

        case POSTECH_POSK210A: daldanorImpressao.avancaLinha();
            break;
        default: break;
        }

    }

    /**
     * Define Area Informacoes
     */
    private void defineAreaInformacoes(String qrcode) {
        // Models other than GENERIC and GPRINTER get an information area starting at horizontal
        // offset 300, 500 wide. It uses the same computed height as the QR area.
        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
        case GENERIC:
        case GPRINTER: break;
        default: int alturaCalculadaAreaQrCode = getAlturaCalculadaAreaQrCode(qrcode);
            defineAreaImpressao(300, 20, 500, alturaCalculadaAreaQrCode);
            break;
        }
    }

    /**
     * Adiciona mensagem de Promoção.
     * 		Para imprimir o "De" "Por".
     * @param item
     */
    private void adicionaMensagemDePor(VendaItem item, Mercadoria mercadoria) {
        // Prints only when the offer-text setting is on and the item is on offer. Both prices come
        // from the mercadoria's price entry for the item's price table id.
        if (configService.asBoolean(Configs.GER_IMPRIMIR_TEXTO_OFERTA_ITEM) && item.isMercadoriaOferta()) {
            String textoImpresso = "De: "
                    + formataValorNumerico(mercadoria.getMercadoriaPreco(item.getTabelaPrecoId()).getPrecoVenda()) + " Por: "
                    + formataValorNumerico(mercadoria.getMercadoriaPreco(item.getTabelaPrecoId()).getPrecoOferta());
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

        }
    }

    @Override
    protected int getAlturaMinimaInfoQRCode() {

        // The minimum height of the QR information block depends on the printer model: 420 for
        // BEMATECHMP4200, 260 for EPSONTMP80 and 500 for any other model.
        switch (this.dispositivoImpressao.getPdvDispositivoImpressao()) {
        case BEMATECHMP4200: return 420;
        case EPSONTMP80: return 260;
        default: return 500;
        }

    }
}
