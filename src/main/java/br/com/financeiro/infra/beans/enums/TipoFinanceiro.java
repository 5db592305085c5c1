/*
 * Title kind, stored by name. valueOf rejects any text other than RECEITA.
 */
package br.com.financeiro.infra.beans.enums;

public enum TipoFinanceiro {
    RECEITA
}
