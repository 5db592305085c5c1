/*
 * Generic combo box model over its own ArrayList copy of the given list, so later changes to the
 * caller's list do not show. The selection is held separately and may be any object, even one not
 * in the list. Subclasses edit the list through getLista and fire events themselves.
 */
package br.com.financeiro.infra.comboxmodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Modelo de lista de seleção sobre uma cópia da lista recebida; começa sem seleção.
 */
public class ListaBoxModel<T> extends AbstractListModel<Object> implements ComboBoxModel<Object> {

    private final List<T> lista;
    private Object selecionado;

    public ListaBoxModel(List<T> lista) {
        this.lista = new ArrayList<>(lista);
    }

    public List<T> getLista() {
        return lista;
    }

    @Override
    public int getSize() {
        return lista.size();
    }

    @Override
    public Object getElementAt(int index) {
        return lista.get(index);
    }

    @Override
    public void setSelectedItem(Object item) {
        selecionado = item;
        // The index pair -1, -1 tells listeners that the selection changed rather than the items.
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getSelectedItem() {
        return selecionado;
    }
}
