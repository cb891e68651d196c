/*
 * Validates a 30-digit code once, at construction, and exposes four numeric fields sliced from
 * fixed positions of it. Validation requires exactly 30 digits, rejects the all-zero string and
 * checks three check digits with modulo10. The getters read the stored string only when that check
 * passed, and otherwise return 0.
 */
package daldanor.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMC7 {
    public boolean    isValido()  {
        return valido;
    }
    /**
     * Valid codes are exactly 30 digits, so these fixed slices cannot go out of range: bank is
     * digits 0–2, agency 3–6, cheque 11–16 and account 22–28.
     */
    public int        getAgencia(){
        if ( !valido )
            return 0;
        return Integer.parseInt( cmc7.substring( 3, 7 ) );
    }
    public int        getBanco()  {
        if ( !valido )
            return 0;
        return Integer.parseInt( cmc7.substring( 0, 3 ) );
    }
    public int        getCheque() {
        if ( !valido )
            return 0;
        return Integer.parseInt( cmc7.substring( 11, 17 ) );
    }
    public long       getConta()  {
        if ( !valido )
            return 0;
        return Long.parseLong( cmc7.substring( 22, 29 ) );
    }

    private String  cmc7;
    private boolean valido;

    public CMC7(final String cmc7) {
        this.cmc7 = cmc7;
        this.valido = CMC7.valida(cmc7);
    }

    /**
     * Because matches() must cover the whole input, the groups of 8, 10 and 12 digits together
     * accept exactly 30 digits.
     */
    private static String  regexValida   = "\\d{8}\\d{10}\\d{12}";
    private static String  regexInvalida = "[0]{8}[0]{10}[0]{12}";

    private static Pattern pinvalido = Pattern.compile(CMC7.regexInvalida);
    private static Pattern pvalido   = Pattern.compile(CMC7.regexValida);

    @SuppressWarnings("ConstantConditions")
    private static boolean valida(final String campo) {
        String grupo1;
        String grupo2;
        String grupo3;

        boolean ret1;
        boolean ret2;
        boolean ret3;

        if ((!StringUtil.nullOrEmpty(campo))) {
            final Matcher mInvalido = CMC7.pinvalido.matcher(campo);
            final Matcher mValido = CMC7.pvalido.matcher(campo);

            // The all-zero exclusion is needed because zeros would otherwise pass: modulo10 of any
            // run of zeros is 0, which equals their zero check digits.
            if ((!mInvalido.matches()) && (mValido.matches())) {
                // Check digits are cross-placed: digits 0–6 are checked by digit 18, digits 8–17
                // by digit 7, and digits 19–28 by digit 29.
                grupo1 = campo.substring(0, 7);
                grupo2 = campo.substring(8, 18);
                grupo3 = campo.substring(19, 29);

                ret1 = CMC7.modulo10(grupo1).equals(campo.substring(18, 19));
                ret2 = CMC7.modulo10(grupo2).equals(campo.substring(7, 8));
                ret3 = CMC7.modulo10(grupo3).equals(campo.substring(29, 30));

                if ((ret1 && ret2) && (ret3)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Calcula o dígito verificador módulo 10: multiplica os dígitos da direita
     * para a esquerda por 2 e 1 alternadamente e soma os dígitos de cada produto.
     * @param numero sequência de dígitos
     * @return dígito verificador
     */
    private static String modulo10(final String numero) {
        int dac = 0;
        int resultado;
        int acumula = 0;

        int posicao1;
        int posicao2;
        int multi = 2;

        for (posicao1 = (numero.length() - 1); posicao1 >= 0; posicao1--) {
            resultado = Integer.parseInt(numero.substring(posicao1, posicao1 + 1)) * multi;

            for (posicao2 = (Integer.toString(resultado).length() - 1); posicao2 >= 0; posicao2--) {
                acumula += Integer.parseInt(Integer.toString(resultado).substring(posicao2, posicao2 + 1));
            }
            multi = (multi == 2) ? 1 : 2;
        }

        // Worked example for "12": 2×2=4, then 1×1=1, for a sum of 5, so 10−5 gives 5. A sum of 10
        // gives 10−0=10, which becomes 0.
        dac = acumula % 10;
        dac = 10 - dac;// 10 - resultado do algoritmo
        if (dac == 10)
            dac = 0;// equivalente ao dígito verificador
        // dac --> recebe o dígito verificador
        return String.valueOf(dac);
    }
}
