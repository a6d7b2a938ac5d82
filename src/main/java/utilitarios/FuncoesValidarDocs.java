package utilitarios;

import componentes.junior.mascara.Generico;

/**
 * Check digits of CPF and CNPJ, given as digits only.
 */
public class FuncoesValidarDocs {
    private static final int[] pesoCNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    public static boolean validarCPF(String cpf) {
        return Generico.validarCPF(cpf);
    }

    /**
     * Exactly 14 digits: the first check digit comes from the first 12 digits with weights
     * 5..2,9..2 and the second from 13 digits with 6..2,9..2. "11222333000181" passes.
     */
    public static boolean validarCNPJ(String cnpj) {
        if (cnpj == null || cnpj.length() != 14) {
            return false;
        }
        Integer digito1 = Generico.calcularDigito(cnpj.substring(0, 12), pesoCNPJ);
        Integer digito2 = Generico.calcularDigito(cnpj.substring(0, 12) + digito1, pesoCNPJ);
        return cnpj.equals(cnpj.substring(0, 12) + digito1.toString() + digito2.toString());
    }
}
