/*
 * Data holder for a financial title: its kind and status, links to company, customer or supplier,
 * account plan, nature, origin and destination accounts, payment type and user, and the monetary
 * parts and totals. It also holds emission, due and settlement dates, days overdue and three
 * flags. TituloFinanceiroDAO fills it either completely or with only its own columns, plan and
 * nature.
 */
package br.com.financeiro.infra.beans;

import br.com.financeiro.infra.beans.enums.StatusFinanceiro;
import br.com.financeiro.infra.beans.enums.TipoFinanceiro;
import br.com.systech.classes.beans.Cliente;
import br.com.systech.classes.beans.Empresa;
import br.com.systech.classes.beans.Usuario;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class TituloFinanceiro {

    private int codigo;
    private TipoFinanceiro tipo_financeiro;
    private StatusFinanceiro status_financeiro;
    private Empresa codigo_empresa;
    private Cliente codigo_cliente_fornecedor;
    private PlanoConta codigo_plano_conta;
    private Natureza codigo_natureza;
    private Conta codigo_conta_origem;
    private Conta codigo_conta_destino;
    private TipoPagamento codigo_tipo_pagamento;
    private Usuario codigo_usuario;
    private BigDecimal acrescimo;
    private BigDecimal desconto;
    private BigDecimal juros;
    private BigDecimal multa;
    private BigDecimal imposto;
    private BigDecimal taxa;
    private BigDecimal valor_total_bruto;
    private BigDecimal valor_total_liquido;
    private BigDecimal valor_quitacao;
    private LocalDateTime data_emissao;
    private LocalDateTime data_vencimento;
    private LocalDateTime data_quitacao;
    private int dias_vencidos;
    private boolean titulo_automatico;
    private boolean titulo_protegido;
    private boolean titulo_caixa;
    private String observacao;
}
