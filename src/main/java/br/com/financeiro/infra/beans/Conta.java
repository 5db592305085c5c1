/*
 * Account with code, description and type. toString returns the description, so lists show it.
 */
package br.com.financeiro.infra.beans;

import lombok.Data;

@Data
public class Conta {

    private int codigo;
    private String descricao;
    private String tipo;

    @Override
    public String toString() {
        return descricao;
    }
}
