/*
 * Product record mapped from PRODUTO by ProdutoDAO; prices are BigDecimal, and toString returns
 * descricao so lists show the description.
 */
package br.com.systech.classes.beans;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class Produto {

    private int codigo;
    private String descricao;
    private String unidade;
    private BigDecimal preco_custo;
    private BigDecimal preco_venda;

    @Override
    public String toString() {
        return descricao;
    }
}
