/*
 * Account combo model that can be emptied and refilled in place. It fires the matching removal and
 * addition events so an attached combo box redraws.
 */
package br.com.financeiro.infra.comboxmodel;

import br.com.financeiro.infra.beans.Conta;

import java.util.List;

public class ContaBoxModel extends ListaBoxModel<Conta> {

    public ContaBoxModel(List<Conta> lista) {
        super(lista);
    }

    public void clear() {
        // The size is read before clearing because the removed range 0..size-1 must be reported.
        // For example, three items fire the interval 0 to 2.
        int tamanho = getSize();
        getLista().clear();
        setSelectedItem(null);
        if (tamanho > 0) {
            fireIntervalRemoved(this, 0, tamanho - 1);
        }
    }

    /**
     * Acrescenta as contas ao fim da lista.
     */
    public void addList(List<Conta> contas) {
        int inicio = getSize();
        getLista().addAll(contas);
        // An empty input fires nothing, since the interval would end before it starts.
        if (!contas.isEmpty()) {
            fireIntervalAdded(this, inicio, getSize() - 1);
        }
    }
}
