/*
 * Plain data holder linking an OrcamentoPedido to a TituloFinanceiro, with an emission timestamp
 * and a paid amount.
 */
package br.com.op.infra.beans;

import br.com.financeiro.infra.beans.TituloFinanceiro;
import lombok.Data;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from all five fields.
 */
@Data
public class OrcamentoPedidoFinanceiro {

    private int codigo;
    private TituloFinanceiro codigo_titulo_financeiro;
    private OrcamentoPedido codigo_orcamento_pedido;
    private LocalDateTime data_emissao;
    private BigDecimal valor_pago;

}
