/*
 * Lombok @Data bean for one line of an orcamento/pedido. The item table model derives vlr_produto
 * and vlr_total from quantidade, vlr_unitario and vlr_desconto.
 */
package br.com.op.infra.beans;

import br.com.systech.classes.beans.Empresa;
import br.com.systech.classes.beans.Produto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class OrcamentoPedidoItem {

    private int codigo;
    private OrcamentoPedido codigo_orcamento_pedido;
    private Empresa codigo_empresa;
    private Produto codigo_produto;
    /**
     * Position of the line within its document; the editor renumbers it from 1 on each save.
     */
    private int item;
    private BigDecimal quantidade;
    private BigDecimal vlr_custo;
    private BigDecimal vlr_unitario;
    private BigDecimal vlr_produto;
    private BigDecimal vlr_desconto;
    private BigDecimal vlr_total;
    private boolean status;
    private LocalDateTime data;
}
