/*
 * Code and description of a document type; toString returns the description, so Swing renderers
 * display that text.
 */
package br.com.op.infra.beans;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TipoOrcamentoPedido {

    private int codigo;
    private String descricao;

    @Override
    public String toString() {
        return descricao;
    }
}
