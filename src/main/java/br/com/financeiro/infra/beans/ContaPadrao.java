package br.com.financeiro.infra.beans;

import lombok.Data;

/**
 * Contas de origem e de destino usadas pelos títulos gerados automaticamente.
 */
@Data
public class ContaPadrao {

    private int codigo;
    private String descricao;
    /**
     * Holds full Conta objects, each null when the stored key matches no account.
     */
    private Conta codigo_conta_origem;
    private Conta codigo_conta_destino;
}
