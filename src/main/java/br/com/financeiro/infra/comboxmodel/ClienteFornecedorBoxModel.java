/*
 * Combo box model of customers or suppliers. It uses ListaBoxModel's copy-and-select behaviour
 * unchanged.
 */
package br.com.financeiro.infra.comboxmodel;

import br.com.systech.classes.beans.Cliente;

import java.util.List;

public class ClienteFornecedorBoxModel extends ListaBoxModel<Cliente> {

    public ClienteFornecedorBoxModel(List<Cliente> lista) {
        super(lista);
    }
}
