/*
 * Lombok @Data bean for one orcamento/pedido; @Data generates the getters, setters, equals,
 * hashCode and toString. Related records are held as objects, not as raw codes. The editor fills
 * the totals, parcelas and valor_parcelas, and the list and NF-e screens read them.
 */
package br.com.op.infra.beans;

import br.com.financeiro.infra.beans.TipoPagamento;
import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.systech.classes.beans.Cliente;
import br.com.systech.classes.beans.Empresa;
import br.com.systech.classes.beans.Usuario;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class OrcamentoPedido {

    private int codigo;
    private Empresa codigo_empresa;
    private Cliente codigo_cliente;
    private Usuario codigo_funcionario;
    private Cliente codigo_transportador;
    private TipoPagamento codigo_tipo_pagamento;
    private TituloFinanceiro codigo_titulo_financeiro;
    private LocalDateTime data_emissao;
    private LocalDateTime data_saida;
    private LocalDateTime data_cancelamento;
    private BigDecimal valor_subtotal;
    private BigDecimal valor_total;
    private BigDecimal valor_descontos;
    private BigDecimal valor_frete;
    private BigDecimal valor_parcelas;
    /**
     * Installment count. The editor stores at least 1 here and puts valor_total divided by it, to
     * two places, into valor_parcelas.
     */
    private int parcelas;
    private String dados_adicionais;
    private String motivo;
    private TipoOrcamentoPedido tipo_orcamento_pedido;
}
