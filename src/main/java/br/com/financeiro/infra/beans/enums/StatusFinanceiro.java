/*
 * Title status, stored and read back by constant name: ABERTO or CONCLUIDO.
 */
package br.com.financeiro.infra.beans.enums;

public enum StatusFinanceiro {
    ABERTO,
    CONCLUIDO
}
