/*
 * Data holder for one financial entry that moves a value from an origin account to a destination
 * account. It carries company, an optional supplier, date, description, automatic and protected
 * flags, and an optional link to a financial title. Lombok generates accessors, equals and
 * hashCode.
 */
package br.com.financeiro.infra.beans;

import br.com.systech.classes.beans.Cliente;
import br.com.systech.classes.beans.Empresa;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Um lançamento entre duas contas.
 */
@Data
public class LancamentoFinanceiro {

    private int codigo;
    private Empresa codigo_empresa;
    private Conta codigo_conta_origem;
    private Conta codigo_conta_destino;
    private Cliente codigo_fornecedor;
    private LocalDateTime data;
    private BigDecimal valor;
    private String descricao;
    private boolean lancamento_automatico;
    private boolean lancamento_protegido;
    private TituloFinanceiro codigo_titulo_financeiro;
}
