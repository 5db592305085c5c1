/*
 * Payment-type combo model; all of its behaviour comes from ListaBoxModel.
 */
package br.com.financeiro.infra.comboxmodel;

import br.com.financeiro.infra.beans.TipoPagamento;

import java.util.List;

public class TipoPagamentoComboBoxModel extends ListaBoxModel<TipoPagamento> {

    public TipoPagamentoComboBoxModel(List<TipoPagamento> lista) {
        super(lista);
    }
}
