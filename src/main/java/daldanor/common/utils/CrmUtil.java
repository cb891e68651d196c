/*
 * Reads, removes, merges and rewrites ';'-separated 'tag=value' entries held in one string. Every
 * method splits on ';' and then on '=', compares the text before the first '=' with the tag
 * exactly, and returns a new string.
 */
package daldanor.common.utils;

public class CrmUtil {

    public static final String TRANSACTION_ID                = "transactionId";
    public static final String CUPONS_DESCONTO_UTILIZADO     = "cuponsDescontoUtilizado";
    public static final String VALOR_CASHBACK                = "valorCashBack";
    public static final String PERCENTUAL_DESCONTO_SUBTOTAL  = "percentualValorSubtotal";
    public static final String IDTRANSACAO_CASHBACK          = "idTransacaoCashback";
    public static final String CUPOM_DESC_IDENT              = "utilCupomDescIdent";
    public static final String ABERTO_CAMPANHAS              = "abertoCampanhas";
    public static final String CUPOM_DIGITAL                 = "cupomDigital";
    public static final String LISTA_DESCONTOS               = "listaDescontos";
    public static final String CUPONS_VOUCHERS_UTILIZADOS_ID = "cuponsVouchersUtilizadosId";

    public static String trataValorDadosComplementares(String dado, final String tag) {
        String retorno = StringUtil.nullOrEmpty(dado) ? "" : dado;

        // The first entry with this tag and a non-empty value wins. Only the text up to the next
        // '=' is returned, so 'k=a=b' gives 'a'. An entry 'k=' splits to one element and is
        // skipped, which ends in null.
        for (String item : retorno.split(";")) {
            String[] decodeItem = item.split("=");

            if (decodeItem.length > 1 && decodeItem[0].equals(tag) && !StringUtil.nullOrEmpty(decodeItem[1]))
                return decodeItem[1];
        }
        return null;
    }
    public static String removeTagDadosComplementar(String dado, final String tag) {
        String retorno = StringUtil.nullOrEmpty(dado) ? "" : dado;

        // Entries written as 'tag=' split to one element, so they are never matched or removed.
        for (String item : retorno.split(";")) {
            String[] decodeItem = item.split("=");

            // Removal matches the item plus its trailing ';', or the item ending dado; when no
            // tag matches, dado is returned as given, null included.
            if ((decodeItem.length > 1) && (decodeItem[0].equals(tag)))
                return dado.endsWith(item) ? dado.substring(0, dado.length() - item.length()) : dado.replace(item + ";", "");
        }

        return dado;
    }

    public static String mergeDadosComplementar(final String destino, final String origem) {
        if (StringUtil.nullOrEmpty(destino) && StringUtil.nullOrEmpty(origem))
            return "";

        String retorno = "";

        String[] destinoArray = (StringUtil.nullOrEmpty(destino) ? "" : destino).split(";");
        String[] origemArray  = (StringUtil.nullOrEmpty(origem) ? "" : origem).split(";");

        // Every non-empty origem entry is appended with a trailing ';' whether or not its key
        // exists in destino, and destino entries are never copied. So destino 'a=1;b=2' with
        // origem 'a=3' gives 'a=3;'.
        for (String item1 : origemArray) {
            if (StringUtil.nullOrEmpty(item1))
                continue;

            boolean encontro      = false;
            String[] origemDecode = item1.split("=");

            for (String item2 : destinoArray) {
                String[] destinoDecode = item2.split("=");
                if ((destinoDecode.length > 0) && (origemDecode[0].equals(destinoDecode[0]))) {
                    retorno += item1 + ";";
                    encontro = true;
                    break;
                }
            }
            if (!encontro) {
                if (!StringUtil.nullOrEmpty(item1))
                    retorno += item1 + ";";
            }
        }
        return retorno;
    }

    /**
     * A null valor selects read mode: the result is the whole entry, such as 'b=2' from 'a=1;b=2'
     * with tag b. It is an empty string when the tag is absent or has no value.
     */
    public static String getDadosComplementares(final String dado, final String tag) {
        return trataDadosComplementares(dado, tag, null);
    }

    public static String trataDadosComplementares(final String dado, final String tag, final String valor) {
        if ((StringUtil.nullOrEmpty(dado)) && (StringUtil.nullOrEmpty(valor)))
            return "";

        String retorno = StringUtil.nullOrEmpty(dado) ? "" : dado;

        String[] dadosComplementares = retorno.split(";");
        boolean  encontro            = false;

        for (String item : dadosComplementares) {
            String[] decodeItem = item.split("=");

            if ((valor == null) && (decodeItem[0].equals(tag)) && (decodeItem.length > 1) && (!StringUtil.nullOrEmpty(decodeItem[1]))) {
                retorno = item;
                encontro = true;
                break;
            }

            // With a non-empty valor, the matching entry's text is replaced by 'tag=valor;', so
            // 'a=1;b=2' with tag b and valor 9 becomes 'a=1;b=9;'. An empty valor erases the
            // entry's text.
            encontro = decodeItem[0].equals(tag);
            if (encontro) {
                if (!StringUtil.nullOrEmpty(valor)) {
                    retorno = retorno.replace(item, tag + "=" + valor + ";");
                } else {
                    retorno = (valor == null) ? "" : retorno.replace(item, "");
                }
                break;
            }
        }
        if (!encontro) {
            if (StringUtil.nullOrEmpty(valor)) {
                return "";
            } else {
                // An absent tag with a non-empty valor is appended, with ';' added only when there
                // is existing text. A null dado with tag a and valor 1 gives 'a=1'.
                retorno += (StringUtil.nullOrEmpty(retorno) ? "" : ";") + tag + "=" + valor;
            }
        }
        return retorno;
    }
}
