/*
 * Payment type code and description. toString returns the description for display.
 */
package br.com.financeiro.infra.beans;

import lombok.Data;

@Data
public class TipoPagamento {

    private int codigo;
    private String descricao;

    @Override
    public String toString() {
        return descricao;
    }
}
