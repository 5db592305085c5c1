/*
 * Stock movement saved to ESTOQUE by ProdutoEstoqueDAO, which reads only the codes of the linked
 * empresa, usuario and produto and sends data_entrada as formatted text.
 */
package br.com.systech.classes.beans;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Uma movimentação de estoque de um produto.
 */
@Data
public class Estoque {

    private int codigo;
    private Empresa codigo_empresa;
    private Usuario codigo_usuario;
    private Produto codigo_produto;
    private LocalDateTime data_entrada;
    private String operacao;
    private BigDecimal quantidade;
}
